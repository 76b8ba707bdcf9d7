/*
 * Request failure that carries the failed OkHttp response, with its status code captured at
 * construction and exposed through httpCode(). The constants name the 401, 403 and 404 codes
 * callers can compare against.
 */
package com.anchorfree.hydrasdk.exceptions;

import com.anchorfree.hydrasdk.api.ApiRequest;

import okhttp3.Response;

/**
 * Exception carrying the http response of a failed request and its {@link okhttp3.Response#code()}.
 */
public class HttpException extends RequestException {

    public static final int CODE_FORBIDDEN = 403;
    public static final int CODE_NOT_FOUND = 404;
    public static final int HTTP_CODE_UNAUTHORIZED = 401;
    private final Response response;

    public HttpException(ApiRequest request, Response response) {
        super(request, response.message(), "");
        this.response = response;
        this.httpCode = response.code();
    }

    /**
     * Set in the constructor even though it is declared below it; Java allows a final field to be
     * assigned anywhere in the constructor.
     */
    private final int httpCode;

    public int httpCode() {
        return httpCode;
    }

    public Response getResponse(){
        return response;
    }
}
