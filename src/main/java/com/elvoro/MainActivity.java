/*
 * Mirrors the SDK's state in a label and the button text by registering as a VpnStateListener, and
 * the button calls connect or disconnect depending on isVpnStarted. The connection history is a
 * JSON array kept in PreferenceManager. A successful start appends an entry whose disconnectedTime
 * is 0, and a stop, made here or reported back by the server picker, stamps the newest entry's
 * disconnectedTime. Each history change sets a fresh adapter on the list. Connect uses the country
 * code the picker stored, which onResume also shows.
 */
package com.elvoro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.QuantcastHelper;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.elvoro.adapters.DrawerListAdapter;
import com.elvoro.adapters.DrawerSettingsListAdapter;
import com.elvoro.adapters.HistoryAdapter;
import com.elvoro.adapters.RegionFreeListAdapter;
import com.elvoro.utils.PreferenceManager;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: the VPN's state, the kept server pick with a Connect / Disconnect button, the
 * connection history, and the drawer menus.
 */
public class MainActivity extends AppCompatActivity implements VpnStateListener {

    /**
     * Lets onActivityResult recognise the reply of the server picker.
     */
    private static final int REQUEST_SERVERS = 1;

    private DrawerLayout drawerLayout;
    private TextView txtState;
    private TextView txtCountry;
    private Button btnConnect;
    private ListView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // syncState runs after the toggle is added as a listener, so the toolbar icon matches the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        txtState = (TextView) findViewById(R.id.txtState);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        btnConnect = (Button) findViewById(R.id.btnConnect);
        historyList = (ListView) findViewById(R.id.historyList);

        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new DrawerListAdapter(this));
        RecyclerView settingsList = (RecyclerView) findViewById(R.id.settingsList);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsList.setAdapter(new DrawerSettingsListAdapter(this));
        DrawerListAdapter.setItemSelectedListener(new DrawerListAdapter.onItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                drawerLayout.closeDrawers();
                // 1: "Faster Server"; VIP and Network have no screen.
                if (position == 1) {
                    // The picker is started for a result so it can report a disconnect made there
                    // through the "isDisconnected" extra.
                    startActivityForResult(new Intent(MainActivity.this, VPNServers.class), REQUEST_SERVERS);
                }
            }
        });
        DrawerSettingsListAdapter.setItemSelectedListener(new DrawerSettingsListAdapter.onItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                drawerLayout.closeDrawers();
                // 0: "Share App", 1: "Rate Us"; About Us has no screen.
                if (position == 0) {
                    // Shares a plain-text store link built from this package name, and lets the
                    // user choose the app to send it with.
                    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(share, getString(R.string.shareApp)));
                } else if (position == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only CONNECTED leads to disconnect. In a connecting state a press calls connect,
                // which the SDK refuses with ERROR_WRONG_STATE, shown as a toast.
                if (HydraSdk.isVpnStarted()) {
                    disconnect();
                } else {
                    connect();
                }
            }
        });

        // The ad is created and loaded only while the remove-ads flag is false, and it is kept in
        // PreferenceManager's static field.
        if (!PreferenceManager.isRemoveAdsPurchased()) {
            PreferenceManager.mInterstitialAd = new InterstitialAd(this);
            PreferenceManager.mInterstitialAd.loadAd();
        }
        // Registered only after the views are found, because addVpnListener calls vpnStateChanged
        // at once and that writes txtState and btnConnect.
        HydraSdk.addVpnListener(this);
        showHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, because the picker stores a new pick and closes itself without
        // returning one.
        String country = PreferenceManager.getSelectedCountry();
        // Shows the no-country text when nothing is stored, otherwise the name looked up from the
        // stored code.
        txtCountry.setText(country == null ? getString(R.string.no_country) : RegionFreeListAdapter.getCountryName(country));
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuantcastHelper.start(this, null);
    }

    @Override
    protected void onStop() {
        QuantcastHelper.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK keeps listeners in a static list, so without this it would keep calling into a
        // destroyed activity's views.
        HydraSdk.removeVpnListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold, so a cancelled picker, or one that sent no extra, leaves
        // the history alone.
        if (requestCode == REQUEST_SERVERS && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("isDisconnected", false)) {
            onDisconnected();
        }
    }

    private void connect() {
        final String country = PreferenceManager.getSelectedCountry();
        // Without a stored country no start is attempted; the same no-country text is shown as a
        // toast.
        if (country == null) {
            Toast.makeText(this, R.string.no_country, Toast.LENGTH_LONG).show();
            return;
        }
        // Both callbacks run on the main thread, either inside the click itself when the start is
        // refused or posted by the SDK, so they can touch views and show toasts.
        HydraSdk.startVPN(country, new Callback<Credentials>() {
            @Override
            public void success(Credentials credentials) {
                // The whole history is read, extended and written back as one string.
                JSONArray history = PreferenceManager.getHistoryData();
                try {
                    // connectedTime is in milliseconds since the epoch; a disconnectedTime of 0
                    // marks an entry that onDisconnected has not closed yet.
                    history.put(new JSONObject()
                            .put("countryName", RegionFreeListAdapter.getCountryName(country))
                            .put("countryCode", country)
                            .put("ipAddress", credentials.getIp())
                            .put("connectedTime", System.currentTimeMillis())
                            .put("disconnectedTime", 0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved even when building the entry failed, in which case the array is written
                // back unchanged.
                PreferenceManager.setHistoryData(history);
                showHistory();
            }

            @Override
            public void failure(HydraException e) {
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void disconnect() {
        // stopVPN is synchronous, so complete and the history update happen before this call
        // returns.
        HydraSdk.stopVPN(new CompletableCallback() {
            @Override
            public void complete() {
                onDisconnected();
            }

            @Override
            public void error(HydraException e) {
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the newest history entry with the time of the disconnect.
     */
    private void onDisconnected() {
        JSONArray history = PreferenceManager.getHistoryData();
        try {
            // Only the newest entry is stamped; an empty history is written back untouched.
            if (history.length() > 0) {
                history.getJSONObject(history.length() - 1).put("disconnectedTime", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceManager.setHistoryData(history);
        showHistory();
    }

    private void showHistory() {
        // The list is rebuilt by replacing its adapter rather than notifying the old one.
        historyList.setAdapter(new HistoryAdapter(this));
    }

    @Override
    public void vpnStateChanged(VPNState state) {
        txtState.setText(state.toString());
        // Every state other than CONNECTED, connecting ones included, shows the connect label.
        btnConnect.setText(state == VPNState.CONNECTED ? R.string.disconnect : R.string.connect);
    }

    @Override
    public void vpnError(VPNException e) {
        // Tunnel errors, such as code 181 when the network connection is lost, are shown as a
        // toast.
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
