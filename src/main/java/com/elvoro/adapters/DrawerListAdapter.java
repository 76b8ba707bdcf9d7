/*
 * Fills a fixed three-row drawer menu from parallel arrays of string resources and icon drawables,
 * sizing each row with PreferenceManager's scaling helpers. A tap reports the row index to one
 * static listener shared by every instance of the adapter.
 */
package com.elvoro.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.R;
import com.elvoro.utils.PreferenceManager;

public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.MyViewHolder> {
    /**
     * Parallel to iconIds: index i of each array describes row i, and the row count is taken from
     * this array, so both must keep the same length.
     */
    String[] listItemNames;
    int[] iconIds;
    /**
     * Static and public, so setting it from one screen replaces the listener for all instances;
     * taps are ignored while it is null.
     */
    public static onItemSelectedListener itemSelectedListener;

    public static void setItemSelectedListener(onItemSelectedListener itemSelectedListener) {
        DrawerListAdapter.itemSelectedListener = itemSelectedListener;
    }

    public DrawerListAdapter(Activity context) {
        this.listItemNames = new String[]{context.getString(R.string.vip), context.getString(R.string.fasterServer), context.getString(R.string.network)};
        this.iconIds = new int[]{R.drawable.icon_vpn, R.drawable.icon_server, R.drawable.icon_network};

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtTitle.setText(listItemNames[position]);
        holder.imgItemIcon.setBackgroundResource(iconIds[position]);
        holder.itemLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectedListener != null) {
                    // The reported index is the one bound to this row and follows the order of the
                    // names array: 0 for vip, 1 for fasterServer, 2 for network.
                    itemSelectedListener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItemNames.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgItemIcon;
        public TextView txtTitle;
        public LinearLayout itemLinear;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgItemIcon = (ImageView) itemView.findViewById(R.id.imgItemIcon);
            txtTitle = (TextView) itemView.findViewById(R.id.txtItemName);
            itemLinear = (LinearLayout) itemView.findViewById(R.id.listItemLinear);
            // Styling is applied once per created holder, not on each bind, because it does not
            // vary with position.
            txtTitle.setTypeface(PreferenceManager.light_fonts, Typeface.BOLD);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgItemIcon.getLayoutParams();
            // The icon is made square, with width and height both set to the value
            // PreferenceManager.getHeight(70) returns; the layout params object is changed in
            // place.
            lp.width = lp.height = PreferenceManager.getHeight(70);
            RecyclerView.LayoutParams fp = (RecyclerView.LayoutParams) itemLinear.getLayoutParams();
            // The cast requires listItemLinear to be the inflated row's root, since only direct
            // children of the RecyclerView carry RecyclerView.LayoutParams; top and bottom margins
            // both get getHeight(15).
            fp.topMargin = fp.bottomMargin = PreferenceManager.getHeight(15);
            // The size is given in raw pixels, so the value from getTextSize(35) is not scaled
            // again by the system's sp factor.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(35));
            txtTitle.setTextColor(Color.parseColor("#ffffff"));

        }
    }

    public interface onItemSelectedListener {
        void onItemSelected(int position);
    }

}
