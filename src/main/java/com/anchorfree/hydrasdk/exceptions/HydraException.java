/*
 * Checked root of the SDK's exceptions, built from a message.
 */
package com.anchorfree.hydrasdk.exceptions;

public class HydraException extends Exception {
    public HydraException(String message) {
        super(message);
    }
}
