package com.anchorfree.hydrasdk.vpnservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.anchorfree.hydrasdk.exceptions.VPNException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's native tunnel engine, which is not to be had here. It carries no traffic:
 * it reads the config JSON that VpnConfig builds, is connected once the config holds a login and
 * at least one server address, and while connected watches the device's network, reporting error
 * 181 when the network goes.
 */
public class TunnelEngine extends BroadcastReceiver {
    public static final int ERROR_BAD_CONFIG = 1;
    public static final int ERROR_CONNECTION_LOST = 181;

    public interface Listener {
        void onError(VPNException e);
    }

    private final Context context;
    private final Listener listener;
    private boolean connected;

    public TunnelEngine(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns once the tunnel is connected.
     */
    public void start(String config) throws VPNException {
        try {
            JSONObject json = new JSONObject(config);
            JSONObject auth = json.getJSONObject("auth");
            if (auth.getString("username").isEmpty() || auth.getString("password").isEmpty() || countServers(json) == 0) {
                throw new VPNException(ERROR_BAD_CONFIG, "Tunnel config has no login or no server");
            }
        } catch (JSONException e) {
            throw new VPNException(ERROR_BAD_CONFIG, "Bad tunnel config: " + e.getMessage());
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connected = true;
    }

    public void stop() {
        if (connected) {
            context.unregisterReceiver(this);
            connected = false;
        }
    }

    private int countServers(JSONObject json) throws JSONException {
        if (json.has("server")) {
            return json.getJSONObject("server").getString("ip").isEmpty() ? 0 : 1;
        }
        int count = 0;
        JSONArray servers = json.getJSONArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            count += servers.getJSONObject(i).getJSONArray("ips").length();
        }
        return count;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (connected && (info == null || !info.isConnected())) {
            stop();
            listener.onError(new VPNException(ERROR_CONNECTION_LOST, "Network connection lost"));
        }
    }
}
