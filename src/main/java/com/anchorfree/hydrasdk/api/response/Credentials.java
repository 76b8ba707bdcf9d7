package com.anchorfree.hydrasdk.api.response;

import java.util.List;

/**
 * What the API hands out to connect to a country: the login and the servers to use.
 */
public class Credentials {
    private final String username;
    private final String password;
    private final String ip;
    private final List<CredentialsServer> servers;

    public Credentials(String username, String password, String ip, List<CredentialsServer> servers) {
        this.username = username;
        this.password = password;
        this.ip = ip;
        this.servers = servers;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ip;
    }

    public List<CredentialsServer> getServers() {
        return servers;
    }
}
