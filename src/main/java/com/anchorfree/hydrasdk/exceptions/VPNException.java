package com.anchorfree.hydrasdk.exceptions;

/**
 * An error of the tunnel, with its code (181: network connection lost).
 */
public class VPNException extends HydraException {
    private final int code;

    public VPNException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
