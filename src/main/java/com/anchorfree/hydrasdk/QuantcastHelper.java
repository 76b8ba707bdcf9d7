package com.anchorfree.hydrasdk;

import android.content.Context;
import android.text.TextUtils;

import com.quantcast.measurement.service.QuantcastClient;

/**
 * This helper initialize QuantCast tracking SDK.
 */
public class QuantcastHelper {

    public static final String QUANTCAST_APP_ID = "YOUR_QUANTCAST_APP_ID";

    /**
     * Start Quantcast watching
     * @param context
     * @param appKey if you have own and don't want to use internal hydra key, you can pass it here
     */
    public static void start(Context context, String appKey) {
        if(TextUtils.isEmpty(appKey)){
            appKey = QUANTCAST_APP_ID;
        }
        QuantcastClient.activityStart(context, appKey, null, null);
    }

    public static void stop() {
        QuantcastClient.activityStop();
    }

    public static void init(Context context) {
        QuantcastClient.setAppLabels(context.getPackageName());
        QuantcastClient.enableLogging(true);
        QuantcastClient.setUploadEventCount(200);
    }
}
