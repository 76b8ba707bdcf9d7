/*
 * Sets up shared services once per process: PreferenceManager first, then the SDK with the app
 * name as notification title, the VPN icon and connection-lost notices on, then the helper
 * MainActivity starts and stops.
 */
package com.elvoro;

import android.app.Application;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.QuantcastHelper;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.elvoro.utils.PreferenceManager;

public class VpnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.init(this);
        HydraSdk.init(this, getString(R.string.api_base_url),
                new NotificationConfig(getString(R.string.app_name), R.drawable.icon_vpn, null, false, true));
        QuantcastHelper.init(this);
    }
}
