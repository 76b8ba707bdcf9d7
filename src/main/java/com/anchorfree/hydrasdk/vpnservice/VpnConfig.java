/*
 * Builds the Hydra connection config as JSON text by loading raw-resource templates and replacing
 * %…% placeholders with credentials, resolved server addresses, a routing type and DNS proxy
 * rules. When the credentials list servers, the hydra2 template gets one hydra2_servers entry per
 * server; otherwise the hydra template gets the single credentials IP. Both paths share
 * generateDnsRules, resolveIp and configFrom. Hostname resolution can block on the network.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.anchorfree.hydrasdk.R;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class VpnConfig {
    static final String TYPE_PROXY_PEER = "proxy_peer";
    static final String TYPE_BYPASS = "bypass";
    private static final String PWD = "%PWD%";
    private static final String IP = "%IP%";
    /**
     * The placeholder includes its surrounding quotes, so the quoted string in a template is
     * replaced by an unquoted JSON array.
     */
    private static final String IPS = "\"%SERVER_IPS%\"";
    private static final String USER_NAME = "%AUTH_STRING%";
    private static final String DOMAIN = "%DOMAIN%";
    private static final String DNS_PROXY_RULES = "\"%DNS_PROXY_RULES%\"";
    private static final String TYPE = "%TYPE%";

    /**
     * toString yields the lowercase value written into each DNS rule's type field.
     */
    public enum MODE {
        BYPASS(TYPE_BYPASS), PROXY_PEER(TYPE_PROXY_PEER), VPN("vpn");

        private final String mode;

        MODE(String mode) {
            this.mode = mode;
        }

        @Override
        public String toString() {
            return mode;
        }
    }

    private final Resources res;

    public VpnConfig(Resources res) {
        this.res = res;
    }

    /**
     * Uses proxy_peer as the routing type.
     */
    public String configJson(Credentials credentials, List<Pair<MODE, String>> bypassDomains) throws IOException {
        return configJson(TYPE_PROXY_PEER, credentials, bypassDomains);
    }

    public String configJson(String type, Credentials credentials, List<Pair<MODE, String>> bypassDomains) throws IOException {

        String ip;

        final String password = credentials.getPassword();
        final String finalConfig;

        // A null or empty servers list falls back to the single-IP template below.
        if (credentials.getServers() != null && credentials.getServers().size() > 0) {
            String jsonString = configJson2();
            List<String> serverIps = new ArrayList<String>();


            final String srvTemplate = configFrom(R.raw.hydra2_servers);

            for (CredentialsServer server : credentials.getServers()) {
                final String ipRange = srvTemplate.replaceAll(IPS, String.format("[\"%s\"]", resolveIp(server.getAddress())));
                serverIps.add(ipRange);
            }
            final String dnsRules = generateDnsRules(type, bypassDomains);
            final String ips = TextUtils.join(",", serverIps);
            // Username and password go through quoteReplacement, so any $ or \ in them is inserted
            // literally and not read as a regex group reference.
            finalConfig = jsonString
                    .replaceAll(USER_NAME, Matcher.quoteReplacement(credentials.getUsername()))
                    .replaceAll(PWD, Matcher.quoteReplacement(password))
                    .replaceAll(IPS, "[" + ips + "]")
                    .replaceAll(DNS_PROXY_RULES, "[" + dnsRules + "]")
                    .replaceAll(TYPE, type);

        } else {
            ip = credentials.getIp();
            String jsonString = configJson();
            ip = resolveIp(ip);
            final String dnsRules = generateDnsRules(type, bypassDomains);

            finalConfig = jsonString
                    .replaceAll(USER_NAME, Matcher.quoteReplacement(credentials.getUsername()))
                    .replaceAll(PWD, Matcher.quoteReplacement(password))
                    .replaceAll(IP, ip).replaceAll(DNS_PROXY_RULES, "[" + dnsRules + "]")
                    .replaceAll(TYPE, type);
        }

        return finalConfig;
    }

    /**
     * Builds the comma-joined body of the rules array: one filled hydra_dns_proxy_rules template
     * per pair, then a catch-all default rule. For [(BYPASS, "a.com")] with type proxy_peer, the
     * result is the template filled with bypass and a.com, followed by
     * {"default":1,"type":"proxy_peer"}. An empty list yields only the default rule, and a null
     * list throws.
     */
    private String generateDnsRules(String type, List<Pair<MODE, String>> bypassDomains) throws IOException {
        List<String> wholeResult = new ArrayList<String>();
        final String customTemplate = configFrom(R.raw.hydra_dns_proxy_rules);
        for (Pair<MODE, String> domain : bypassDomains) {
            wholeResult.add(customTemplate
                    .replaceAll(TYPE, domain.first.toString())
                    .replaceAll(DOMAIN, domain.second));
        }

        wholeResult.add(String.format("{\"default\":1,\"type\":\"%s\"}", type));
        return TextUtils.join(",", wholeResult);
    }

    /**
     * Any value that does not match Patterns.IP_ADDRESS is treated as a hostname and looked up
     * with InetAddress.getByName, which throws UnknownHostException if the lookup fails.
     */
    private String resolveIp(String ip) throws UnknownHostException {
        if (!isIp(ip)) {
            InetAddress address = InetAddress.getByName(ip);
            ip = address.getHostAddress();
        }
        return ip;
    }

    private String configJson() throws IOException {
        return configFrom(R.raw.hydra);
    }

    private String configJson2() throws IOException {
        return configFrom(R.raw.hydra2);
    }

    @NonNull
    private String configFrom(int r) throws IOException {
        final InputStream inputStream = res.openRawResource(r);

        String hydraConfig = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = reader.readLine();
            while (line != null) {
                hydraConfig += line;
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return hydraConfig;
    }

    private boolean isIp(String ip) {
        return Patterns.IP_ADDRESS.matcher(ip).matches();
    }

}
