package com.anchorfree.hydrasdk.callbacks;

import android.os.Bundle;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Provide status of some action
 */
public interface TrackingDataCallback {
    /**
     * Called when tracking data ready to be tracked.
     * @param bundle tracking data
     */
    void onTrackingData(Bundle bundle);

    /**
     * Called if failed to retrieve tracking data
     * @param hydraException
     */
    void onError(HydraException hydraException);
}
