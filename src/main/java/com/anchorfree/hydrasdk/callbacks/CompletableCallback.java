package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Completion of an SDK action that gives no value.
 */
public interface CompletableCallback {
    void complete();

    void error(HydraException e);
}
