package com.anchorfree.hydrasdk.vpnservice.connectivity;

import android.graphics.Bitmap;

/**
 * How the app wants the VPN notifications: a title and icons of its own (empty, 0 or null for the
 * defaults), none at all, and whether to tell of a lost connection.
 */
public class NotificationConfig {
    private final String title;
    private final int smallIconId;
    private final Bitmap icon;
    private final boolean disabled;
    private final boolean connectionLostEnabled;

    public NotificationConfig(String title, int smallIconId, Bitmap icon, boolean disabled, boolean connectionLostEnabled) {
        this.title = title;
        this.smallIconId = smallIconId;
        this.icon = icon;
        this.disabled = disabled;
        this.connectionLostEnabled = connectionLostEnabled;
    }

    public String title() {
        return title;
    }

    public int smallIconId() {
        return smallIconId;
    }

    public Bitmap icon() {
        return icon;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isConnectionLostEnabled() {
        return connectionLostEnabled;
    }
}
