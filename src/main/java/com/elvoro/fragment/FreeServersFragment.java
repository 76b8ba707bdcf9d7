/*
 * Fills the shared server tab with free countries: register makes it VPNServers' free-list
 * listener, countries takes the list already split on the activity, and onGotFreeServers shows one
 * that arrives later.
 */
package com.elvoro.fragment;

import com.anchorfree.hydrasdk.api.data.Country;
import com.elvoro.VPNServers;

import java.util.List;

/**
 * Tab 1, "Free Servers": the free half of the countries.
 */
public class FreeServersFragment extends ServerListFragment implements VPNServers.FreeServerListListener {

    @Override
    protected void register() {
        VPNServers.setFreeServerListListener(this);
    }

    @Override
    protected List<Country> countries(VPNServers activity) {
        return activity.freeCountries;
    }

    @Override
    public void onGotFreeServers(List<Country> freeCountries) {
        showServers(freeCountries);
    }
}
