/*
 * Reacts to VPN state changes and errors with notifications and automatic reconnection. Error code
 * 181 starts the connection observer so the VPN restarts once the network returns, and it can post
 * a connection-lost notification. Reaching CONNECTING_VPN or CONNECTED stops the observer and
 * removes that notification. The connected notification is posted on CONNECTED and cancelled on
 * IDLE under its own id, so both notifications can be shown at once.
 */
package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.R;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.utils.Logger;
import com.anchorfree.hydrasdk.utils.Utils;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

public class VpnConnectionManager implements VpnStateListener {

    private static final int NOTIFICATION_ID_CONNECTED = 1;
    private static final int NOTIFICATION_CONNECTION_LOST = 2;

    private final Logger logger = Logger.create(VpnConnectionManager.class);

    /**
     * Chosen once per manager by API level; start and stop must go to this same instance to be
     * paired.
     */
    private final ConnectionObserver connectionObserver = ConnectionObserverFactory.create();
    private final Context context;
    private final NotificationManager notificationManager;

    /**
     * May be null. In that case the connected notification stays enabled with the default title
     * and icons, and the connection-lost notification is skipped.
     */
    private final NotificationConfig config;

    public VpnConnectionManager(Context context, NotificationConfig notificationConfig) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.config = notificationConfig;
    }

    @Override
    public void vpnError(VPNException e) {
        // 181: network connection lost
        if (e.getCode() == 181) {
            onConnectionLost();
        }
    }

    private void onConnectionLost() {
        logger.debug("Connection lost, wait for connection to restart");
        connectionObserver.start(context);
        if (config != null && config.isConnectionLostEnabled()) {
            String notificationMessage = context.getString(R.string.state_nonetwork);
            notificationManager.notify(NOTIFICATION_CONNECTION_LOST, createNotification(notificationMessage));
        }
    }

    @Override
    public void vpnStateChanged(VPNState state) {
        manageNotification(state);
        // Stopping at CONNECTING_VPN as well as CONNECTED ends the observer as soon as a
        // connection attempt starts.
        if (state == VPNState.CONNECTING_VPN || state == VPNState.CONNECTED) {
            connectionObserver.stop(context);
            notificationManager.cancel(NOTIFICATION_CONNECTION_LOST);
        }

    }

    private void manageNotification(VPNState state) {
        String stateText;
        switch (state) {
            case CONNECTED:
                if (notificationEnabled()) {
                    stateText = context.getString(R.string.state_connected);
                    final Notification notification = createNotification(stateText);
                    notificationManager.notify(NOTIFICATION_ID_CONNECTED, notification);
                }
                break;
            case IDLE:
                notificationManager.cancel(NOTIFICATION_ID_CONNECTED);
                break;
            // Other states leave the connected notification as it is, so it stays up through
            // connecting and disconnecting until IDLE.
            default:
                break;
        }
    }

    private Notification createNotification(String stateText) {
        final Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(smallIcon())
                .setContentTitle(notificationTitle())
                .setContentText(stateText)
                .setContentIntent(getLogPendingIntent(context))
                .setLargeIcon(notificationIcon())
                .setOngoing(true);
        return build(builder);
    }

    private int smallIcon() {
        // An icon id of 0 counts as unset and falls back to R.drawable.ic_vpn.
        return config != null && config.smallIconId() != 0 ? config.smallIconId() : R.drawable.ic_vpn;
    }

    private boolean notificationEnabled() {
        return config == null || !config.isDisabled();
    }

    private String notificationTitle() {
        return config != null && !TextUtils.isEmpty(config.title()) ? config.title() : Utils.getApplicationName(context);
    }

    /**
     * Returns null when neither the config nor the app provides an icon, which leaves the
     * notification without a large icon.
     */
    private Bitmap notificationIcon() {
        final Bitmap bitmap;
        if (config != null && config.icon() != null) {
            bitmap = config.icon();
        } else {
            Drawable icon = Utils.getApplicationIcon(context);
            bitmap = icon != null ? Utils.drawableToBitmap(icon) : null;
        }
        return bitmap;
    }


    /**
     * Opens the app's launch activity, with CLEAR_TOP and SINGLE_TOP bringing an existing instance
     * to the front. Returns null if there is no launch activity or the lookup throws, which leaves
     * the notification with no tap action.
     */
    PendingIntent getLogPendingIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

    private Notification build(Notification.Builder builder) {
        // getNotification is the pre-Jelly Bean (API 16) way to build a notification.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
    }
}
