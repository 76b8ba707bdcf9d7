package com.anchorfree.hydrasdk.api.data;

/**
 * A country the API offers, with the number of its servers.
 */
public class Country {
    private String country;
    private int servers;

    public Country() {
    }

    public Country(String country, int servers) {
        this.country = country;
        this.servers = servers;
    }

    public String getCountry() {
        return country;
    }

    public int getServers() {
        return servers;
    }
}
