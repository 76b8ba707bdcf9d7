/*
 * Holds one server address from a credentials response, fixed at construction.
 */
package com.anchorfree.hydrasdk.api.response;

public class CredentialsServer {
    private final String address;

    public CredentialsServer(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
