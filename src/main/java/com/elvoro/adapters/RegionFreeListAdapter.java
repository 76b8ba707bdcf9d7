/*
 * Shows a country list in a RecyclerView with an extra first row for picking the fastest server,
 * and reports the chosen Country through RegionListAdapterInterface. setRegions copies the given
 * list behind a placeholder entry, so adapter positions are one higher than positions in the
 * caller's list. Tapping the first row picks, among the real entries, the one with the most
 * servers.
 */
package com.elvoro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorfree.hydrasdk.api.data.Country;
import com.elvoro.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegionFreeListAdapter extends RecyclerView.Adapter<RegionFreeListAdapter.ViewHolder> {

    /**
     * Must be non-null: every row tap calls it directly.
     */
    private RegionListAdapterInterface listAdapterInterface;
    /**
     * Null until setRegions runs; getItemCount reports 0 until then, so binding never reads it
     * early.
     */
    private List<Country> regions;
    private Context context;

    public RegionFreeListAdapter(Context context,RegionListAdapterInterface listAdapterInterface) {
        this.listAdapterInterface = listAdapterInterface;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_free_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Country country = regions.get(position);
        String countryCode = regions.get(position).getCountry();
        Drawable drawable = getDrawableFromAssets(countryCode);
        // A row whose code is null gets the default flag from getDrawableFromAssets and the
        // fastest-server label, with the network icon hidden.
        if (country.getCountry() != null) {
            // The display name is derived from the code, not from any name field on Country.
            String countryName = getCountryName(countryCode);
            holder.regionTitle.setText(countryName);
            holder.imgNetwork.setVisibility(View.VISIBLE);
        } else {
            holder.regionTitle.setText("Select the fastest server");
            holder.imgNetwork.setVisibility(View.INVISIBLE);
        }
        System.out.println(">>>>>Servers are:::::" + regions.get(position).getServers());
        holder.imgFlag.setImageDrawable(drawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time through getAdapterPosition rather than taken
                // from the bound position, so it follows the row's current place in the list.
                if (holder.getAdapterPosition() == 0) {
                    Country selectedCountry = connectToBestServer(regions);
                    listAdapterInterface.onCountrySelected(selectedCountry);
                } else {
                    listAdapterInterface.onCountrySelected(regions.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return regions!=null?regions.size():0;
    }

    public void setRegions(List<Country> list){
        // A new list is built on each call, so the caller's list is not modified and the
        // placeholder is never added twice.
        this.regions = new ArrayList<>();
        // Placeholder entry for the "fastest server" option
        regions.add(new Country());
        regions.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Builds a Locale with only a region part and returns its name in the default locale's
     * language, so "fr" gives "France" on an English device; code must be non-null.
     */
    public static String getCountryName(String code) {
        Locale loc = new Locale("", code.toUpperCase());
        return loc.getDisplayCountry();
    }


    private Drawable getDrawableFromAssets(String countryCode) {
        Drawable flag = null;
        if (countryCode != null) {
            try {
                InputStream ims = context.getAssets().open("flags/" + countryCode.toUpperCase() + ".png");
                flag = Drawable.createFromStream(ims, null);
                ims.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                flag = context.getResources().getDrawable(R.drawable.default_flag);

            }

        } else {
            flag = context.getResources().getDrawable(R.drawable.default_flag);
        }
        return flag;
    }

    /**
     * Scans from index 1 to skip the placeholder, ignores entries with a null code, and keeps the
     * first entry with the strictly highest server count. For counts 3, 7, 7 at indices 1 to 3 it
     * returns index 2; if no count exceeds 0, index 1 is returned, so at least one entry must
     * follow the placeholder.
     */
    private Country connectToBestServer(List<Country> countries){
        int tempServers = 0;
        int position = 1;
        for(int i = 1;i<countries.size();i++) {
            if(countries.get(i).getCountry()!=null){
                if (tempServers < countries.get(i).getServers()) {
                    tempServers = countries.get(i).getServers();
                    position = i;
                }
            }
        }
        return countries.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFlag;
        ImageView imgNetwork;
        TextView regionTitle;

        public ViewHolder(View v) {
            super(v);
            imgFlag = (ImageView) v.findViewById(R.id.imgFlag);
            imgNetwork = (ImageView) v.findViewById(R.id.imgNetwork);
            regionTitle = (TextView) v.findViewById(R.id.txtCountryName);
        }
    }

    public interface RegionListAdapterInterface{
        void onCountrySelected(Country country);
    }
}
