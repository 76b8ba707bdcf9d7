/*
 * Error of an API request, carrying only a message.
 */
package com.anchorfree.hydrasdk.exceptions;

public class ApiException extends HydraException {
    public ApiException(String message) {
        super(message);
    }
}
