/*
 * Builds three drawer rows whose labels come from the shareApp, rateUs and aboutUs string
 * resources, using the same row layout and sizing rules as DrawerListAdapter. Row taps are
 * delivered as a position to one static listener kept apart from the other drawer adapter's
 * listener.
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

public class DrawerSettingsListAdapter extends RecyclerView.Adapter<DrawerSettingsListAdapter.MyViewHolder> {
    String[] listItemNames;
    int[] iconIds;
    /**
     * Held in a static field of this class, so it is independent of DrawerListAdapter's listener
     * but shared by every instance of this adapter; while it is null, taps do nothing.
     */
    public static onItemSelectedListener itemSelectedListener;

    public static void setItemSelectedListener(onItemSelectedListener itemSelectedListener) {
        DrawerSettingsListAdapter.itemSelectedListener = itemSelectedListener;
    }

    public DrawerSettingsListAdapter(Activity context) {
        // The label and icon arrays must stay index-aligned: row 0 pairs shareApp with icn_share,
        // row 1 pairs rateUs with icn_rateus, and row 2 pairs aboutUs with icn_about.
        this.listItemNames = new String[]{context.getString(R.string.shareApp), context.getString(R.string.rateUs), context.getString(R.string.aboutUs)};
        this.iconIds = new int[]{R.drawable.icn_share, R.drawable.icn_rateus, R.drawable.icn_about};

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
                    // Receivers tell the rows apart only by this position, so reordering the
                    // arrays changes what each index means to them.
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
            txtTitle.setTypeface(PreferenceManager.light_fonts, Typeface.BOLD);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgItemIcon.getLayoutParams();
            // Width and height share one value, so the icon stays square at whatever size
            // getHeight(70) scales to.
            lp.width = lp.height = PreferenceManager.getHeight(70);
            // This cast holds only while listItemLinear is the root of drawer_list_item, because
            // RecyclerView.LayoutParams belong to the RecyclerView's direct children.
            RecyclerView.LayoutParams fp = (RecyclerView.LayoutParams) itemLinear.getLayoutParams();
            fp.topMargin = fp.bottomMargin = PreferenceManager.getHeight(15);
            // Raw-pixel units keep the already scaled getTextSize(35) value from being scaled
            // again.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.getTextSize(35));
            txtTitle.setTextColor(Color.parseColor("#ffffff"));

        }
    }

    public interface onItemSelectedListener {
        void onItemSelected(int position);
    }

}
