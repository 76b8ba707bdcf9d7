/*
 * Restarts the VPN after the network returns by listening for connectivity broadcasts between
 * start and stop. Each broadcast received while the device is online registers a one-shot VPN
 * state listener with HydraSdk. That listener removes itself after its first callback and starts
 * the VPN only if that callback reports IDLE.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

public class ConnectionObserverMin15Impl extends BroadcastReceiver implements ConnectionObserver {

    /**
     * Lets stop unregister only a registered receiver, because unregistering one that is not
     * registered throws IllegalArgumentException.
     */
    private boolean isRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Connection", "State changed");
        if (isOnline(context)) {
            HydraSdk.addVpnListener(new VpnStateListener() {
                @Override
                public void vpnStateChanged(VPNState state) {
                    if (state == VPNState.IDLE) {
                        HydraSdk.startVPN(Callback.EMPTY);
                    }
                    HydraSdk.removeVpnListener(this);
                }

                @Override
                public void vpnError(VPNException e) {
                    HydraSdk.removeVpnListener(this);
                }
            });
        }
    }

    @Override
    public void start(Context context) {
        Log.e("Connection", "Start receiver");
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
        isRegistered = true;
    }

    @Override
    public void stop(Context context) {
        if (isRegistered) {
            context.unregisterReceiver(this);
            isRegistered = false;
        }
    }

    /**
     * True only when there is an active network and it reports connected; with no active network,
     * getActiveNetworkInfo returns null.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
