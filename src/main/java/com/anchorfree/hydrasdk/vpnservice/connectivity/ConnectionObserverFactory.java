/*
 * Picks the JobScheduler-based observer on Lollipop (API 21) and newer, and the broadcast-receiver
 * one otherwise.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.os.Build;

public class ConnectionObserverFactory {
    public static ConnectionObserver create() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new ConnectionObserverMin21Impl() : new ConnectionObserverMin15Impl();
    }
}
