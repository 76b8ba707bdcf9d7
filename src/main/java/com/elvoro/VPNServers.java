/*
 * Shows the VPN server list in two tabs and fills it from a country list cached in AppData or
 * fetched with HydraSdk.countries. Each list, fetched or cached, is split in half by divideList
 * and pushed to whichever of the two static listeners are set. A fetch happens only while the VPN
 * is stopped; otherwise a dialog offers to stop it, and once stopped the list is fetched and the
 * screen remembers the disconnect. Leaving by back or by the toolbar arrow reports that disconnect
 * to the caller through an "isDisconnected" result extra.
 */
package com.elvoro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.api.ApiRequest;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.elvoro.fragment.FastServerFragment;
import com.elvoro.fragment.FreeServersFragment;
import com.elvoro.utils.AppData;
import com.elvoro.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class VPNServers extends AppCompatActivity {

    /**
     * Process-wide cache; once its countries field is set, later openings of this screen skip the
     * network request.
     */
    private AppData myData = AppData.getInstance();
    /**
     * Rebuilt by divideList on every load and null until the first one.
     */
    public List<Country> freeCountries;
    public List<Country> paidCountries;
    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Receiver for the first half of the country list; onServersLoding is called before each fetch
     * starts.
     */
    public interface FreeServerListListener {
        void onGotFreeServers(List<Country> freeCountries);
        void onServersLoding();
    }

    public interface PaidServerListListener {
        void onGotPaidServers(List<Country> paidCountries);
        void onServersLoding();
    }


    /**
     * Static, so one listener of each kind is shared by all instances of this activity and
     * outlives any of them; it stays null until a setter is called, and every notification is
     * skipped while it is null.
     */
    private static FreeServerListListener freeServerListListener;
    private static PaidServerListListener paidServerListListener;
    private AlertDialog disconnectDialog;
    /**
     * Set only after stopVPN completes; read when the screen closes to decide whether to return a
     * result.
     */
    private boolean isDisconnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("VPN Servers");

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_back, getTheme());
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // The up arrow uses the same result logic as onBackPressed, so both exits report a
        // disconnect.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisconnected) {
                    Intent intent = new Intent();
                    intent.putExtra("isDisconnected", true);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        // The dialog is built before defineIds because defineIds may need to show it when the VPN
        // is already running.
        createDisconnectDialog();
        defineIds();
    }

    private void defineIds() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setPageMargin(20);
        // A limit of 5 exceeds the two pages, so both tab fragments stay created and keep
        // receiving list updates while the other tab is shown.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);



        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(viewPager);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTabLayout.setElevation(5.0f);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the "Free Servers" tab; the interstitial is shown only when ads were
                // not removed and an ad has already finished loading.
                if(position == 1){
                    if(!PreferenceManager.isRemoveAdsPurchased()){
                        System.out.println(">>>> free server selected");
                         if(PreferenceManager.mInterstitialAd != null && PreferenceManager.mInterstitialAd.isLoaded()){
                             System.out.println(">>>> show ads");
                             PreferenceManager.mInterstitialAd.show();
                         }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A cached list wins over a fresh request; with no cache and the VPN running, the user
        // must first agree to disconnect, and nothing is loaded if they cancel.
        if (myData.countries != null) {
            System.out.println(">>>> Countries are there already....");
            divideList(myData.countries);
        } else {
            if (!HydraSdk.isVpnStarted()) {
                loadServers();
            } else {
                showDisconnectAlertDialog();
            }

        }
    }

    /**
     * Listeners are put into the loading state before the request. On error a message asks to try
     * again, and the cached countries, if any, are shown again.
     */
    private void loadServers() {
        if (freeServerListListener != null) {
            freeServerListListener.onServersLoding();
        }
        if (paidServerListListener != null) {
            paidServerListListener.onServersLoding();
        }
        HydraSdk.countries(new ApiCallback<List<Country>>() {
            @Override
            public void success(ApiRequest request, List<Country> countriesList) {
                // Stored before dividing so the cache is filled for later openings and for the
                // failure path below.
                myData.countries = countriesList;
                divideList(myData.countries);
            }

            @Override
            public void failure(ApiException e) {
                Toast.makeText(VPNServers.this, "Problem occurred, Try again.", Toast.LENGTH_LONG).show();
                // A failed refresh falls back to the previously cached list, if one exists, so the
                // listeners leave the loading state.
                if (myData.countries != null) {
                    divideList(myData.countries);
                }
            }
        });
    }

    /**
     * Splits by position, not by any country property: indices below size/2 go to the free list
     * and the rest to paid. With 5 countries size/2 is 2, so indices 0 and 1 are free and 2 to 4
     * are paid; an empty list yields two empty lists that are still delivered.
     */
    private void divideList(List<Country> countries) {
        freeCountries = new ArrayList<>();
        paidCountries = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            if (i < countries.size() / 2) {
                freeCountries.add(countries.get(i));
            } else {
                paidCountries.add(countries.get(i));
            }
        }
        if (freeServerListListener != null) {
            freeServerListListener.onGotFreeServers(freeCountries);
        }
        if (paidServerListListener != null) {
            paidServerListListener.onGotPaidServers(paidCountries);
        }
    }

    public static void setFreeServerListListener(FreeServerListListener freeServerListListener) {
        VPNServers.freeServerListListener = freeServerListListener;
    }

    public static void setPaidServerListListener(PaidServerListListener paidServerListListener) {
        VPNServers.paidServerListListener = paidServerListListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Refresh follows the same rule as the first load: no fetch while the VPN is running.
            if (HydraSdk.isVpnStarted()) {
                showDisconnectAlertDialog();
            } else {
                loadServers();
            }

        }
        // The refresh item is handled here, but the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }

    private void createDisconnectDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Alert");
        alertBuilder.setMessage("VPN will get disconnected. Would you like to disconnect VPN?");
        alertBuilder.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                disconnectFromVnp();

            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        disconnectDialog = alertBuilder.create();
    }

    private void showDisconnectAlertDialog() {
        // The isShowing check stops a second request from showing the dialog again while it is
        // already open.
        if (disconnectDialog != null && !disconnectDialog.isShowing()) {
            disconnectDialog.show();
        }
    }

    /**
     * Stops the VPN and, on completion, reloads the server list; both callbacks go through
     * runOnUiThread before showing toasts or changing state.
     */
    protected void disconnectFromVnp() {
        HydraSdk.stopVPN(new CompletableCallback() {
            @Override
            public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VPNServers.this, "VPN is disconnected.", Toast.LENGTH_LONG).show();
                        // Set before loadServers so the result on exit reflects the disconnect
                        // even if the reload fails.
                        isDisconnected = true;
                        loadServers();
                    }
                });
            }

            @Override
            public void error(HydraException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VPNServers.this, "Problem occurred, Try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isDisconnected) {
            Intent intent = new Intent();
            intent.putExtra("isDisconnected", true);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Page order here must match the position checked in onPageSelected: index 0 is the fast list
     * and index 1 is the free list.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] mTabsTitle = {"Fast Servers", "Free Servers"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Only positions 0 and 1 produce a fragment; getCount limits the pager to those two.
            Fragment fragment = null;
            switch (pos) {
                case 0:
                    fragment = new FastServerFragment();
                    break;
                case 1:
                    fragment = new FreeServersFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count and the titles come from the same array, so adding a title also needs a
            // matching case in getItem.
            return mTabsTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabsTitle[position];
        }
    }

}
