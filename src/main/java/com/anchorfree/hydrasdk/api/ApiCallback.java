package com.anchorfree.hydrasdk.api;

import com.anchorfree.hydrasdk.exceptions.ApiException;

/**
 * Result of an API request, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void success(ApiRequest request, T response);

    void failure(ApiException e);
}
