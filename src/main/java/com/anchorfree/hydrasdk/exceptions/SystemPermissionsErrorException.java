/*
 * Unchecked exception that holds only a text message.
 */
package com.anchorfree.hydrasdk.exceptions;

public class SystemPermissionsErrorException extends RuntimeException {
    public SystemPermissionsErrorException(String s) {
        super(s);
    }
}
