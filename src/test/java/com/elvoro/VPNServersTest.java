/*
 * Tests the server picker VPNServers, which splits the country list into a free tab (us, gb, de)
 * and a paid tab. Each tab puts a first row before its countries, and that row picks the country
 * with the most servers, keeping the earlier one on a tie. The list comes either from the API or
 * from AppData's cache, which cache() fills and setUp clears. Other tests cover the dialog shown
 * while the VPN runs and the interstitial on the free tab.
 */
package com.elvoro;

import static com.elvoro.TestSupport.await;
import static com.elvoro.TestSupport.clickRow;
import static com.elvoro.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.elvoro.fragment.FastServerFragment;
import com.elvoro.fragment.FreeServersFragment;
import com.elvoro.utils.AppData;
import com.elvoro.utils.PreferenceManager;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VPNServersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
        AppData.getInstance().countries = null;
    }

    private static VPNServers open() {
        return Robolectric.buildActivity(VPNServers.class).setup().get();
    }

    /**
     * Joins country codes, each followed by a space; for example, us, gb and de give "us gb de ".
     */
    private static String codes(List<Country> countries) {
        StringBuilder text = new StringBuilder();
        for (Country country : countries) {
            text.append(country.getCountry()).append(' ');
        }
        return text.toString();
    }

    /**
     * Takes pairs of a code and a server count, so cache("us", 1, "gb", 3) caches two countries;
     * an odd last argument is dropped, and a wrong type throws ClassCastException.
     */
    private static void cache(Object... codesAndServers) {
        Country[] countries = new Country[codesAndServers.length / 2];
        for (int i = 0; i < countries.length; i++) {
            countries[i] = new Country((String) codesAndServers[2 * i], (Integer) codesAndServers[2 * i + 1]);
        }
        AppData.getInstance().countries = Arrays.asList(countries);
    }

    @Test
    public void loadsTheCountriesAndSplitsThemIntoTheTwoTabs() throws Exception {
        final VPNServers picker = open();
        // The test waits on paidCountries and then reads freeCountries as well, so it counts on
        // the free list being set by the time the paid list is.
        await(() -> picker.paidCountries != null);
        assertEquals("us gb de ", codes(picker.freeCountries));
        assertEquals("nl fr jp ca ", codes(picker.paidCountries));
        // Seven countries: three free and four paid; each tab adds its first row, which gives 5
        // and 4 rows.
        assertEquals(7, AppData.getInstance().countries.size());
        assertEquals(5, tab(picker, FastServerFragment.class).getAdapter().getItemCount());
        assertEquals(4, tab(picker, FreeServersFragment.class).getAdapter().getItemCount());

        // Row 2 of the paid tab comes after the first row and nl, so it is fr.
        clickRow(tab(picker, FastServerFragment.class), 2);
        assertEquals("fr", PreferenceManager.getSelectedCountry());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cachedCountriesShowAtOnceAndTheFastestRowKeepsTheFirstOfATie() {
        // Fills the cache, so the picker shows it right away and the test needs no await.
        cache("us", 1, "gb", 3, "de", 3, "nl", 2, "fr", 7, "jp", 7);
        VPNServers picker = open();
        assertEquals("us gb de ", codes(picker.freeCountries));
        clickRow(tab(picker, FreeServersFragment.class), 0);
        // In the free tab, gb and de tie at 3 servers, and the first row keeps gb, the earlier
        // one.
        assertEquals("gb", PreferenceManager.getSelectedCountry());
        clickRow(tab(picker, FastServerFragment.class), 0);
        // In the paid tab, fr and jp tie at 7, and fr comes first.
        assertEquals("fr", PreferenceManager.getSelectedCountry());
        // Choosing a row sets no result, so the code stays at its default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void runningVpnIsDisconnectedFirstAndTheResultSaysSo() throws Exception {
        HydraSdk.startVPN("us", Callback.EMPTY);
        await(HydraSdk::isVpnStarted);
        final VPNServers picker = open();
        // With the VPN running, the picker opens with a dialog and does not load countries yet.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(picker).clickMenuItem(R.id.refresh);
        // Refreshing while the dialog is up shows no second dialog and still loads nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(picker.freeCountries);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs only the next posted task, so the loading view can be seen before the countries
        // arrive.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View loading = ((View) tab(picker, FastServerFragment.class).getParent()).findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> picker.paidCountries != null);
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(HydraSdk.isVpnStarted());
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // After the disconnect, going back returns RESULT_OK with isDisconnected set.
        assertTrue(shadowOf(picker).getResultIntent().getBooleanExtra("isDisconnected", false));
    }

    @Test
    public void freeTabShowsTheInterstitialUnlessAdsAreRemoved() {
        cache("us", 1, "gb", 3);
        PreferenceManager.mInterstitialAd = new InterstitialAd(app);
        PreferenceManager.mInterstitialAd.loadAd();
        ViewPager pager = (ViewPager) open().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        // Turning to page 1, the free tab, with a loaded ad starts the ad screen;
        // getNextStartedActivity also takes that entry off the queue, so the null check below sees
        // only later starts.
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Stores the purchase flag in the "elvoro" preferences, where the picker is expected to
        // read it.
        app.getSharedPreferences("elvoro", Context.MODE_PRIVATE).edit().putBoolean("removeAdsPurchased", true).commit();
        PreferenceManager.mInterstitialAd.loadAd();
        // Moving to page 0 first makes the return to page 1 a real page change; setting the page
        // already shown would not count as one.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
