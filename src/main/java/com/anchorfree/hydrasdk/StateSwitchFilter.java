package com.anchorfree.hydrasdk;

import android.util.Pair;

import com.anchorfree.hydrasdk.vpnservice.VPNState;

import java.util.HashMap;
import java.util.Map;

/**
 * This class used to prevent logically incorrect sequence of VPN states.
 */
public class StateSwitchFilter {

    VPNState currentState = null;
    Map<Pair<VPNState, VPNState>, Boolean> switchAllow;

    public StateSwitchFilter() {
        switchAllow = new HashMap<Pair<VPNState, VPNState>, Boolean>();
        switchAllow.put(Pair.create(VPNState.UNKNOWN, VPNState.IDLE), true);
        switchAllow.put(Pair.create(VPNState.IDLE, VPNState.CONNECTING_CREDENTIALS), true);
        switchAllow.put(Pair.create(VPNState.IDLE, VPNState.CONNECTING_PERMISSIONS), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_PERMISSIONS, VPNState.CONNECTING_CREDENTIALS), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_CREDENTIALS, VPNState.CONNECTING_VPN), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_VPN, VPNState.CONNECTED), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_VPN, VPNState.DISCONNECTING), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_VPN, VPNState.IDLE), true);
        switchAllow.put(Pair.create(VPNState.CONNECTED, VPNState.DISCONNECTING), true);
        switchAllow.put(Pair.create(VPNState.DISCONNECTING, VPNState.IDLE), true);
        switchAllow.put(Pair.create(VPNState.CONNECTED, VPNState.IDLE), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_PERMISSIONS, VPNState.DISCONNECTING), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_PERMISSIONS, VPNState.IDLE), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_CREDENTIALS, VPNState.DISCONNECTING), true);
        switchAllow.put(Pair.create(VPNState.CONNECTING_CREDENTIALS, VPNState.IDLE), true);
    }

    /**
     * Method should be called before change VPN state to detect methods sequence correctness.
     *
     * @param newState - new VPN state that you would like to change to.
     * @return - true if new state correct, otherwise you should ignore new state, its incorrect to application logic
     */
    public boolean isSwitchAllowed(VPNState newState) {
        boolean res = true;
        if (currentState == null) {
            currentState = newState;
        } else {
            final Boolean newStateAllowed = switchAllow.get(Pair.create(currentState, newState));
            if (newStateAllowed != null && newStateAllowed) {
                currentState = newState;
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }
}
