package com.anchorfree.hydrasdk.api;

/**
 * A request sent to the VPN API.
 */
public class ApiRequest {
    private final String url;

    public ApiRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "GET " + url;
    }
}
