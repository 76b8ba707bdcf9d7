/*
 * Callback with one success and one failure method for SDK actions.
 */
package com.anchorfree.hydrasdk.callbacks;

import com.anchorfree.hydrasdk.exceptions.HydraException;

/**
 * Result of an SDK action.
 */
public interface Callback<T> {
    /**
     * A raw-typed instance that does nothing, for callers that ignore the outcome.
     */
    Callback EMPTY = new Callback<Object>() {
        @Override
        public void success(Object response) {
        }

        @Override
        public void failure(HydraException e) {
        }
    };

    void success(T response);

    void failure(HydraException e);
}
