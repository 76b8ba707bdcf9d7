package com.anchorfree.hydrasdk.exceptions;

import com.anchorfree.hydrasdk.api.ApiRequest;

/**
 * A request that failed, with the body the server answered, if any.
 */
public class RequestException extends ApiException {
    public RequestException(ApiRequest request, String message, String content) {
        super(request + ": " + message + (content.isEmpty() ? "" : " " + content));
    }
}
