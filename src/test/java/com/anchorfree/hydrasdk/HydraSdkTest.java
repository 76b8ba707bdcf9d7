/*
 * Exercises HydraSdk under Robolectric against an API that TestSupport.startApi brings up before
 * each test. It covers the countries list, a full start and stop with its notification, a failed
 * start, the state filter, recovery after a lost network, and the two shapes of VPN config JSON.
 * The SDK keeps its state in static fields, so each test adds recorder exactly where its event
 * comparison should begin. The start helper turns the asynchronous callback into a return value or
 * a thrown exception.
 */
package com.anchorfree.hydrasdk;

import static com.elvoro.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.anchorfree.hydrasdk.api.ApiCallback;
import com.anchorfree.hydrasdk.api.ApiRequest;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.anchorfree.hydrasdk.api.response.CredentialsServer;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.ApiException;
import com.anchorfree.hydrasdk.exceptions.HttpException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnConfig;
import com.anchorfree.hydrasdk.vpnservice.connectivity.StartVpnJobService;
import com.elvoro.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HydraSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * States and error codes are recorded in arrival order in one list, so a single comparison
     * checks both, as in CONNECTED, IDLE, 181.
     */
    private final List<Object> events = new ArrayList<>();
    private final VpnStateListener recorder = new VpnStateListener() {
        @Override
        public void vpnStateChanged(VPNState state) {
            events.add(state);
        }

        @Override
        public void vpnError(VPNException e) {
            events.add(e.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.startApi();
    }

    private Credentials start(String country) throws Exception {
        // A one-element array lets the anonymous callback write its outcome, which is either the
        // Credentials or the HydraException.
        final Object[] result = new Object[1];
        HydraSdk.startVPN(country, new Callback<Credentials>() {
            @Override
            public void success(Credentials credentials) {
                result[0] = credentials;
            }

            @Override
            public void failure(HydraException e) {
                result[0] = e;
            }
        });
        // A start refused by the state check calls failure synchronously, so in that case the wait
        // ends at once.
        await(() -> result[0] != null);
        // Failures are rethrown so a test can catch a specific subclass, as the 404 test does with
        // HttpException.
        if (result[0] instanceof HydraException) {
            throw (HydraException) result[0];
        }
        return (Credentials) result[0];
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void countriesComeFromTheApiWithTheirServerCounts() throws Exception {
        final List<Country> result = new ArrayList<>();
        HydraSdk.countries(new ApiCallback<List<Country>>() {
            @Override
            public void success(ApiRequest request, List<Country> countries) {
                result.addAll(countries);
            }

            @Override
            public void failure(ApiException e) {
            }
        });
        await(() -> !result.isEmpty());
        StringBuilder text = new StringBuilder();
        for (Country country : result) {
            text.append(country.getCountry()).append(country.getServers()).append(' ');
        }
        // Each country prints as its code followed by its server count, so this one string fixes
        // both the values and the order the API returned.
        assertEquals("us3 gb1 de2 nl1 fr3 jp1 ca2 ", text.toString());
    }

    @Test
    public void startAndStopPassTheStatesAndPostAndCancelTheNotification() throws Exception {
        // The first recorded event is IDLE, because addVpnListener reports the current state
        // immediately.
        HydraSdk.addVpnListener(recorder);
        Credentials credentials = start("de");
        assertEquals("127.0.0.5", credentials.getIp());
        assertTrue(HydraSdk.isVpnStarted());
        // Once CONNECTED, the notification with id 1 must read "Connected".
        assertEquals("Connected", shadowOf(notifications().getNotification(1)).getContentText());

        final boolean[] completed = new boolean[1];
        HydraSdk.stopVPN(new CompletableCallback() {
            @Override
            public void complete() {
                completed[0] = true;
            }

            @Override
            public void error(HydraException e) {
            }
        });
        // No wait is needed, because stopVPN calls complete before it returns.
        assertTrue(completed[0]);
        assertFalse(HydraSdk.isVpnStarted());
        assertNull(notifications().getNotification(1));
        // One entry for each switch changeState let through, in order, after the immediate IDLE.
        assertEquals(Arrays.<Object>asList(VPNState.IDLE, VPNState.CONNECTING_CREDENTIALS, VPNState.CONNECTING_VPN,
                VPNState.CONNECTED, VPNState.DISCONNECTING, VPNState.IDLE), events);
    }

    @Test
    public void unknownCountryFailsWithHttp404AndLeavesTheVpnIdle() throws Exception {
        HydraSdk.addVpnListener(recorder);
        try {
            start("zz");
            // Reached only if start returns normally; an AssertionError is not caught by the
            // HttpException clause, so the test fails.
            throw new AssertionError("started");
        } catch (HttpException e) {
            // The API's 404 for an unknown country reaches the caller as an HttpException through
            // startVPN's failure path.
            assertEquals(404, e.httpCode());
        }
        assertFalse(HydraSdk.isVpnStarted());
        // startVPN's failure branch puts the state back to IDLE before the caller hears of the
        // error.
        assertEquals(VPNState.IDLE, events.get(events.size() - 1));
    }

    @Test
    public void stateFilterRefusesSwitchesOutOfOrder() throws Exception {
        // A fresh filter is probed directly: IDLE is allowed, CONNECTING_CREDENTIALS follows, and
        // only then CONNECTING_VPN, while CONNECTED is refused straight after IDLE and straight
        // after CONNECTING_CREDENTIALS.
        StateSwitchFilter filter = new StateSwitchFilter();
        assertTrue(filter.isSwitchAllowed(VPNState.IDLE));
        assertFalse(filter.isSwitchAllowed(VPNState.CONNECTED));
        assertFalse(filter.isSwitchAllowed(VPNState.CONNECTING_VPN));
        assertTrue(filter.isSwitchAllowed(VPNState.CONNECTING_CREDENTIALS));
        assertFalse(filter.isSwitchAllowed(VPNState.CONNECTED));
        assertTrue(filter.isSwitchAllowed(VPNState.CONNECTING_VPN));

        // Through the SDK: a stop while idle is refused and no listener hears of it.
        HydraSdk.addVpnListener(recorder);
        final HydraException[] error = new HydraException[1];
        HydraSdk.stopVPN(new CompletableCallback() {
            @Override
            public void complete() {
            }

            @Override
            public void error(HydraException e) {
                error[0] = e;
            }
        });
        assertEquals(HydraSdk.ERROR_WRONG_STATE, ((VPNException) error[0]).getCode());
        // Only the immediate IDLE report is recorded, because a refused switch notifies nobody.
        assertEquals(Arrays.<Object>asList(VPNState.IDLE), events);
    }

    @Test
    public void lostNetworkSchedulesTheJobThatReconnectsToTheLastCountry() throws Exception {
        // The VPN is started before recorder is added, so the events begin with CONNECTED.
        start("fr");
        HydraSdk.addVpnListener(recorder);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and sending the connectivity broadcast is how the test makes
        // the connection drop.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !HydraSdk.isVpnStarted());
        // The immediate CONNECTED report, then IDLE from the tunnel's error handler, then code
        // 181, in the order that handler notifies.
        assertEquals(Arrays.<Object>asList(VPNState.CONNECTED, VPNState.IDLE, 181), events);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Expects exactly one pending job at index 0, handled by StartVpnJobService.
        assertEquals(StartVpnJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // While waiting, the notification with id 2 carries the lost-connection text.
        assertEquals("Connection lost, waiting for network", shadowOf(notifications().getNotification(2)).getContentText());

        // Runs the job by hand; it is expected to start the VPN again for the last country.
        Robolectric.buildService(StartVpnJobService.class).create().get().onStartJob(null);
        await(HydraSdk::isVpnStarted);
        // After the reconnect, no job remains pending and the lost-connection notification is
        // gone.
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertNull(notifications().getNotification(2));
        assertTrue(events.get(events.size() - 1) == VPNState.CONNECTED);
    }

    @Test
    public void vpnConfigFillsTheSingleServerAndTheServerListForms() throws Exception {
        VpnConfig config = new VpnConfig(app.getResources());
        // Single-server form: credentials with a host name and no server list, plus a bypass rule
        // for one domain.
        JSONObject single = new JSONObject(config.configJson(new Credentials("user", "secret", "localhost", null),
                Arrays.asList(Pair.create(VpnConfig.MODE.BYPASS, "example.org"))));
        assertEquals("user", single.getJSONObject("auth").getString("username"));
        assertEquals("secret", single.getJSONObject("auth").getString("password"));
        assertEquals("proxy_peer", single.getString("type"));
        String ip = single.getJSONObject("server").getString("ip");
        // The host name must be resolved to a loopback address rather than copied literally; the
        // ip is passed as the message so a failure shows it.
        assertTrue(ip, !ip.equals("localhost") && InetAddress.getByName(ip).isLoopbackAddress());
        JSONArray rules = single.getJSONArray("dns_proxy_rules");
        // The given rule comes first, followed by a default rule whose type matches the config's
        // own type.
        assertEquals("{\"type\":\"bypass\",\"domains\":[\"example.org\"]}", rules.getJSONObject(0).toString());
        assertEquals("{\"default\":1,\"type\":\"proxy_peer\"}", rules.getJSONObject(1).toString());

        // Server-list form: the mode is passed as a string, with two servers and one proxy-peer
        // rule.
        JSONObject list = new JSONObject(config.configJson(VpnConfig.MODE.VPN.toString(),
                new Credentials("user", "secret", "127.0.0.5", Arrays.asList(new CredentialsServer("127.0.0.5"), new CredentialsServer("127.0.0.6"))),
                Arrays.asList(Pair.create(VpnConfig.MODE.PROXY_PEER, "example.net"))));
        // Each server becomes an object holding an ips array with its address.
        assertEquals("[{\"ips\":[\"127.0.0.5\"]},{\"ips\":[\"127.0.0.6\"]}]", list.getJSONArray("servers").toString());
        assertEquals("vpn", list.getString("type"));
        assertEquals("[{\"type\":\"proxy_peer\",\"domains\":[\"example.net\"]},{\"default\":1,\"type\":\"vpn\"}]",
                list.getJSONArray("dns_proxy_rules").toString());
        // The list form has no single "server" object.
        assertFalse(list.has("server"));
    }
}
