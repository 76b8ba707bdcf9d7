/*
 * Lists saved connection history in a ListView, reading a JSONArray from PreferenceManager once at
 * construction and showing it in reverse order. Each row shows the country name, a flag loaded
 * from bundled assets, the IP address and, when a disconnect time is set, the
 * connect-to-disconnect time span.
 */
package com.elvoro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.R;
import com.elvoro.utils.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryAdapter extends BaseAdapter {

    /**
     * Fixed in the constructor; its length drives getCount, and each element is read with the keys
     * countryName, countryCode, ipAddress, connectedTime and disconnectedTime.
     */
    private JSONArray historyData;
    private Context context;
    private SimpleDateFormat sdf;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.historyData = PreferenceManager.getHistoryData();
        // Twelve-hour clock with an AM/PM marker and a two-digit year, formatted in the device's
        // default locale and time zone.
        this.sdf = new SimpleDateFormat("dd MMM yy hh:mm a");
    }

    @Override
    public int getCount() {
        return historyData.length();

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are read from the end of the array: with 3 entries, row 0 shows element 2 and row 2
     * shows element 0.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Newest entries first
        final int pos = historyData.length() - 1 - i;
        Holder holder;
        // The child views are looked up once per inflated row and reused through the view tag when
        // the ListView recycles that row.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.history_item, viewGroup, false);
            holder.imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
            holder.txtCountryName = (TextView) view.findViewById(R.id.txtCountryName);
            holder.txtIpAddress = (TextView) view.findViewById(R.id.txtIpAddress);
            holder.txtDateAndTime = (TextView) view.findViewById(R.id.txtDateAndTime);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        try {
            holder.txtCountryName.setText(historyData.getJSONObject(pos).getString("countryName"));
            holder.imgFlag.setImageDrawable(getDrawableFromAssets(historyData.getJSONObject(pos).getString("countryCode")));
            holder.txtIpAddress.setText(historyData.getJSONObject(pos).getString("ipAddress"));
            long connectedTime = historyData.getJSONObject(pos).getLong("connectedTime");
            long disconnected = historyData.getJSONObject(pos).getLong("disconnectedTime");
            // A disconnectedTime of 0 hides the time line; the else branch sets it visible again
            // because a recycled row may arrive with it hidden.
            if (disconnected == 0) {
                holder.txtDateAndTime.setVisibility(View.GONE);
            } else {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(connectedTime);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(disconnected);
                String fromTime = sdf.format(calendar1.getTime());
                String toTime = sdf.format(calendar2.getTime());
                holder.txtDateAndTime.setText(fromTime + " to " + toTime);
                holder.txtDateAndTime.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing key or a wrong value type stops filling the row at that field, and the row
            // is still returned.
            e.printStackTrace();
        }
        return view;
    }

    class Holder {
        ImageView imgFlag;
        TextView txtCountryName;
        TextView txtDateAndTime;
        TextView txtIpAddress;
    }



    /**
     * Loads flags/<CODE>.png from assets with the code upper-cased, so "gb" reads flags/GB.png; a
     * null code or an asset that cannot be opened gives the default_flag drawable instead.
     */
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
}
