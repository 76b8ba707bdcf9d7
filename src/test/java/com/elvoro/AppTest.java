/*
 * Drives the app's screens end to end through Robolectric against the local API server, which
 * TestSupport starts once per JVM and which serves the countries and credentials. One test picks a
 * country in the server picker, reconnects, and checks the history. One follows the settings rows
 * of the drawer. One feeds saved history JSON straight to HistoryAdapter.
 */
package com.elvoro;

import static com.elvoro.TestSupport.await;
import static com.elvoro.TestSupport.clickRow;
import static com.elvoro.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.QuantcastHelper;
import com.elvoro.adapters.HistoryAdapter;
import com.elvoro.fragment.FreeServersFragment;
import com.elvoro.utils.AppData;
import com.elvoro.utils.PreferenceManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        // Clears the shared country cache, so the picker has to fetch the list from the API and
        // does not reuse a list that an earlier test cached.
        AppData.getInstance().countries = null;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pickAServerFromTheDrawerConnectAndFindItInTheHistory() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Drawer row 1 opens the server picker for a result; the test builds that picker from the
        // captured intent, because Robolectric does not start it.
        clickRow((RecyclerView) main.findViewById(R.id.drawerList), 1);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        final VPNServers picker = Robolectric.buildActivity(VPNServers.class, request).setup().get();
        await(() -> picker.freeCountries != null);
        // The free tab has a first extra row before us, gb and de, so row 3 is de, which is
        // Germany.
        clickRow(tab(picker, FreeServersFragment.class), 3);
        assertTrue(picker.isFinishing());
        // No activity result is passed back to main, so the test expects the country the picker
        // saved to show once main goes through stop, restart and resume.
        controller.pause().stop().restart().start().resume();
        assertEquals("Germany", text(main.getWindow().getDecorView(), R.id.txtCountry));

        main.findViewById(R.id.btnConnect).performClick();
        await(HydraSdk::isVpnStarted);
        assertEquals("Disconnect", text(main.getWindow().getDecorView(), R.id.btnConnect));
        ListView history = (ListView) main.findViewById(R.id.historyList);
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Germany", text(row, R.id.txtCountryName));
        // The history IP is the first server address the API listed for de.
        assertEquals("127.0.0.5", text(row, R.id.txtIpAddress));
        // Passes only if the Quantcast client logged a message that contains the app id.
        assertTrue(ShadowLog.getLogsForTag("QuantcastClient").stream().anyMatch(log -> log.msg.contains(QuantcastHelper.QUANTCAST_APP_ID)));
    }

    @Test
    public void drawerSharesTheAppAndOpensItsStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView settings = (RecyclerView) main.findViewById(R.id.settingsList);
        // Settings row 0 shares through a chooser, and the share text ends with the store id; row
        // 1 opens the store page directly.
        clickRow(settings, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.elvoro"));
        clickRow(settings, 1);
        assertEquals("market://details?id=com.elvoro", shadowOf(main).getNextStartedActivity().getDataString());
        clickRow(settings, 2);
        // Row 2 starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void historyShowsTheNewestFirstAndTheTimesOnlyOnceDisconnected() throws Exception {
        // France is stored first, and Japan has disconnectedTime 0, the value for a session that
        // has not ended.
        PreferenceManager.setHistoryData(new JSONArray("[{countryName:France,countryCode:fr,ipAddress:'127.0.0.7',"
                + "connectedTime:1000,disconnectedTime:61000},{countryName:Japan,countryCode:jp,ipAddress:'127.0.0.10',"
                + "connectedTime:70000,disconnectedTime:0}]"));
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication());
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 0 is Japan, so the adapter lists the stored array from its end; the open session
        // shows no time range.
        View row = adapter.getView(0, null, parent);
        assertEquals("Japan", text(row, R.id.txtCountryName));
        assertEquals(View.GONE, row.findViewById(R.id.txtDateAndTime).getVisibility());
        // Passes the Japan row back as convertView, checking that a reused row gets its time range
        // shown again.
        row = adapter.getView(1, row, parent);
        assertEquals("France", text(row, R.id.txtCountryName));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtDateAndTime).getVisibility());
        // Uses the same pattern and the default zone as the adapter is expected to, so the
        // expected text does not depend on the machine; 1000 and 61000 ms are one minute apart.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yy hh:mm a");
        assertEquals(format.format(new Date(1000)) + " to " + format.format(new Date(61000)), text(row, R.id.txtDateAndTime));
    }
}
