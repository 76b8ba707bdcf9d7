/*
 * Fills the shared server tab with paid countries: register makes it VPNServers' paid-list
 * listener, countries takes the list already split on the activity, and onGotPaidServers shows one
 * that arrives later.
 */
package com.elvoro.fragment;

import com.anchorfree.hydrasdk.api.data.Country;
import com.elvoro.VPNServers;

import java.util.List;

/**
 * Tab 0, "Fast Servers": the paid half of the countries.
 */
public class FastServerFragment extends ServerListFragment implements VPNServers.PaidServerListListener {

    @Override
    protected void register() {
        VPNServers.setPaidServerListListener(this);
    }

    @Override
    protected List<Country> countries(VPNServers activity) {
        return activity.paidCountries;
    }

    @Override
    public void onGotPaidServers(List<Country> paidCountries) {
        showServers(paidCountries);
    }
}
