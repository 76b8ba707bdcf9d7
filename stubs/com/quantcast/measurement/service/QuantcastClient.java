package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Quantcast measurement SDK, which no registry here serves. It uploads nothing:
 * it keeps the settings and counts the open sessions, and logs them when logging is enabled.
 */
public class QuantcastClient {
    private static final String TAG = "QuantcastClient";
    private static String appLabels;
    private static boolean logging;
    private static int uploadEventCount;
    private static int activeSessions;

    public static void activityStart(Context context, String apiKey, String userId, String[] labels) {
        activeSessions++;
        log("start " + context.getPackageName() + " key " + apiKey + ", labels " + appLabels + ", sessions " + activeSessions);
    }

    public static void activityStop() {
        activeSessions = Math.max(0, activeSessions - 1);
        log("stop, sessions " + activeSessions);
    }

    public static void setAppLabels(String labels) {
        appLabels = labels;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setUploadEventCount(int count) {
        uploadEventCount = count;
        log("upload every " + uploadEventCount + " events");
    }

    private static void log(String message) {
        if (logging) {
            Log.i(TAG, message);
        }
    }
}
