/*
 * Start/stop contract for observers that are each given a Context.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.Context;

public interface ConnectionObserver {
    void start(Context context);

    void stop(Context context);
}
