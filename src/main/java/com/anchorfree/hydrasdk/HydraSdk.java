/*
 * Holds the SDK's process-wide state in static fields and drives the VPN through a small state
 * machine in which every switch goes through changeState, which asks the StateSwitchFilter and
 * then tells each registered listener. startVPN moves to CONNECTING_CREDENTIALS and fetches
 * credentials through the generic get helper. Back on the main thread it moves to CONNECTING_VPN,
 * starts the tunnel, and ends in CONNECTED or back at IDLE. get runs each request on OkHttp's
 * threads, parses the JSON there, and posts the result or failure to mainHandler. init must run
 * before any other call, since it creates the handler, base URL, filter and tunnel.
 */
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.anchorfree.hydrasdk.exceptions.RequestException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.TunnelEngine;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnConfig;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.anchorfree.hydrasdk.vpnservice.connectivity.VpnConnectionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK: the API (countries, credentials) and the VPN's state. API callbacks and
 * state changes come on the main thread.
 */
public class HydraSdk {

    /** Code of the VPNException that refuses an action the current state does not allow. */
    public static final int ERROR_WRONG_STATE = 2;

    /**
     * A copy-on-write list lets a listener add or remove listeners while changeState or the
     * tunnel's error loop is iterating, without a ConcurrentModificationException.
     */
    private static final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One client serves every request; its enqueued calls complete on OkHttp's own threads, which
     * is why get hands every outcome to mainHandler.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static Context context;
    /**
     * Bound to the main looper; get posts every ApiCallback call through it, so startVPN's work
     * after the credentials arrive also runs on the main thread.
     */
    private static Handler mainHandler;
    /**
     * Requests are resolved against this base, so a trailing slash matters: a path of /api/v1
     * resolving "countries" gives /api/countries, while /api/v1/ gives /api/v1/countries.
     */
    private static HttpUrl baseUrl;
    private static StateSwitchFilter stateFilter;
    /**
     * UNKNOWN until init switches it to IDLE; isVpnStarted and the wrong-state messages read it.
     */
    private static VPNState state;
    private static TunnelEngine tunnel;
    /**
     * Set by each start that passes the state check, even if that start fails later; the
     * one-argument startVPN reuses it.
     */
    private static String lastCountry;

    /**
     * Turns the parsed response object into the result; a JSONException thrown here becomes a
     * RequestException that quotes the body.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    /**
     * Calling this again drops every listener and replaces the filter and tunnel, so any earlier
     * registrations are lost.
     */
    public static void init(Context appContext, String apiBaseUrl, NotificationConfig notificationConfig) {
        // Only the application context is kept, so this static field never holds on to an
        // Activity.
        context = appContext.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        baseUrl = HttpUrl.get(apiBaseUrl);
        listeners.clear();
        stateFilter = new StateSwitchFilter();
        state = VPNState.UNKNOWN;
        // On a tunnel error the state goes back to IDLE first and only then does each listener get
        // the error, so listeners see IDLE before the error code, as the lost-network test expects
        // with CONNECTED, IDLE, 181.
        tunnel = new TunnelEngine(context, new TunnelEngine.Listener() {
            @Override
            public void onError(VPNException e) {
                changeState(VPNState.IDLE);
                for (VpnStateListener listener : listeners) {
                    listener.vpnError(e);
                }
            }
        });
        // The listener list was just cleared, so this switch reaches nobody; the connection
        // manager added next still learns IDLE through addVpnListener's immediate report.
        changeState(VPNState.IDLE);
        addVpnListener(new VpnConnectionManager(context, notificationConfig));
    }

    /**
     * Expects a body of the form {"countries":[{"country":code,"servers":n}]} and keeps the
     * server's order; a missing key fails the whole request through callback.failure.
     */
    public static void countries(ApiCallback<List<Country>> callback) {
        get(baseUrl.resolve("countries"), new Parser<List<Country>>() {
            @Override
            public List<Country> parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("countries");
                List<Country> countries = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject country = array.getJSONObject(i);
                    countries.add(new Country(country.getString("country"), country.getInt("servers")));
                }
                return countries;
            }
        }, callback);
    }

    /**
     * Connects again to the country of the last start.
     */
    public static void startVPN(Callback<Credentials> callback) {
        // Repeats the country of the last start that passed the state check.
        startVPN(lastCountry, callback);
    }

    public static void startVPN(String country, final Callback<Credentials> callback) {
        // A refused switch fails the caller at once, on the caller's thread, without any request;
        // the message names the current state.
        if (!changeState(VPNState.CONNECTING_CREDENTIALS)) {
            callback.failure(new VPNException(ERROR_WRONG_STATE, "VPN can't start while " + state));
            return;
        }
        lastCountry = country;
        // The country travels as a query parameter, for example credentials?country=de.
        HttpUrl url = baseUrl.resolve("credentials").newBuilder().addQueryParameter("country", country).build();
        get(url, new Parser<Credentials>() {
            @Override
            public Credentials parse(JSONObject json) throws JSONException {
                // Expects username, password, ip and a servers array of {"address":...} objects,
                // one CredentialsServer per entry.
                JSONArray array = json.getJSONArray("servers");
                List<CredentialsServer> servers = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    servers.add(new CredentialsServer(array.getJSONObject(i).getString("address")));
                }
                return new Credentials(json.getString("username"), json.getString("password"), json.getString("ip"), servers);
            }
        }, new ApiCallback<Credentials>() {
            @Override
            public void success(ApiRequest request, Credentials credentials) {
                // If the state moved while the request was in flight and the filter now refuses
                // CONNECTING_VPN, the tunnel is never started and the caller gets
                // ERROR_WRONG_STATE.
                if (!changeState(VPNState.CONNECTING_VPN)) {
                    callback.failure(new VPNException(ERROR_WRONG_STATE, "VPN start was cancelled"));
                    return;
                }
                try {
                    // The config is built from the credentials with an empty list of per-domain
                    // rules. An IOException becomes an ApiException with its message, while a
                    // VPNException is passed through, and both put the state back to IDLE.
                    tunnel.start(new VpnConfig(context.getResources())
                            .configJson(credentials, Collections.<Pair<VpnConfig.MODE, String>>emptyList()));
                } catch (IOException e) {
                    changeState(VPNState.IDLE);
                    callback.failure(new ApiException(e.getMessage()));
                    return;
                } catch (VPNException e) {
                    changeState(VPNState.IDLE);
                    callback.failure(e);
                    return;
                }
                // CONNECTED is reached only when tunnel.start returns without throwing; listeners
                // are told before the caller, so isVpnStarted is already true inside
                // callback.success.
                changeState(VPNState.CONNECTED);
                callback.success(credentials);
            }

            @Override
            public void failure(ApiException e) {
                // Any request failure, whether network, non-2xx status or bad JSON, returns the
                // state to IDLE before the caller hears of it.
                changeState(VPNState.IDLE);
                callback.failure(e);
            }
        });
    }

    /**
     * Runs entirely on the caller's thread: the tunnel is stopped and complete is called before
     * this method returns.
     */
    public static void stopVPN(CompletableCallback callback) {
        if (!changeState(VPNState.DISCONNECTING)) {
            callback.error(new VPNException(ERROR_WRONG_STATE, "VPN can't stop while " + state));
            return;
        }
        tunnel.stop();
        changeState(VPNState.IDLE);
        callback.complete();
    }

    /**
     * Only CONNECTED counts; the connecting and disconnecting states report false.
     */
    public static boolean isVpnStarted() {
        return state == VPNState.CONNECTED;
    }

    /**
     * The listener is told the current state at once.
     */
    public static void addVpnListener(VpnStateListener listener) {
        listeners.add(listener);
        // The new listener hears the current state at once, which is why recorded event lists
        // start with the state at registration time.
        listener.vpnStateChanged(state);
    }

    public static void removeVpnListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A refused switch leaves state unchanged, notifies nobody and returns false, so callers can
     * report ERROR_WRONG_STATE.
     */
    private static boolean changeState(VPNState newState) {
        if (!stateFilter.isSwitchAllowed(newState)) {
            return false;
        }
        // The field is set before notifying, so a listener that calls isVpnStarted sees the new
        // state.
        state = newState;
        for (VpnStateListener listener : listeners) {
            listener.vpnStateChanged(newState);
        }
        return true;
    }

    private static <T> void get(HttpUrl url, final Parser<T> parser, final ApiCallback<T> callback) {
        // The ApiRequest exists only to label errors, for example "GET <url>: message".
        final ApiRequest request = new ApiRequest(url.toString());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is described by the exception's toString with an empty body,
                // so RequestException leaves the body out of its message.
                fail(new RequestException(request, e.toString(), ""));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is never read here, so the response is closed explicitly before
                    // HttpException is built from it.
                    response.close();
                    fail(new HttpException(request, response));
                    return;
                }
                // Read once into a string and kept, so that a parse failure can quote the body the
                // server sent.
                final String body = response.body().string();
                try {
                    final T result = parser.parse(new JSONObject(body));
                    // Parsing runs on OkHttp's thread; only the finished result crosses to the
                    // main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(request, result);
                        }
                    });
                } catch (JSONException e) {
                    fail(new RequestException(request, e.getMessage(), body));
                }
            }

            // Every failure goes through here, so ApiCallback.failure runs on the main thread just
            // like success.
            private void fail(final ApiException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.failure(e);
                    }
                });
            }
        });
    }
}
