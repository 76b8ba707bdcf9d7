package com.elvoro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.anchorfree.hydrasdk.api.data.Country;
import com.elvoro.R;
import com.elvoro.VPNServers;
import com.elvoro.adapters.RegionFreeListAdapter;
import com.elvoro.utils.PreferenceManager;

import java.util.List;

/**
 * One tab of the server picker: its half of the countries, a loading state while they come, and
 * the pick kept for the main screen.
 */
public abstract class ServerListFragment extends Fragment implements RegionFreeListAdapter.RegionListAdapterInterface {

    private RegionFreeListAdapter adapter;
    private View loading;

    /** Registers this tab with VPNServers. */
    protected abstract void register();

    /** This tab's half of the activity's countries, or null while they are not split. */
    protected abstract List<Country> countries(VPNServers activity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_servers, container, false);
        loading = view.findViewById(R.id.loading);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.regionList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RegionFreeListAdapter(getContext(), this);
        list.setAdapter(adapter);
        register();
        List<Country> countries = countries((VPNServers) getActivity());
        if (countries != null) {
            showServers(countries);
        }
        return view;
    }

    protected void showServers(List<Country> countries) {
        loading.setVisibility(View.GONE);
        adapter.setRegions(countries);
    }

    public void onServersLoding() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCountrySelected(Country country) {
        PreferenceManager.setSelectedCountry(country.getCountry());
        getActivity().onBackPressed();
    }
}
