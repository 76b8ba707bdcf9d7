/*
 * Contract for turning a VPN config, server credentials and per-domain routing pairs into one
 * string.
 */
package com.anchorfree.hydrasdk;

import android.util.Pair;

import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.vpnservice.VpnConfig;

import java.util.List;

public interface CredentialsDecorator {
    String handle(VpnConfig vpnConfig, Credentials credentials, List<Pair<VpnConfig.MODE, String>> whiteListDomains);
}
