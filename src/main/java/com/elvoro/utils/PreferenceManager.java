/*
 * Static holder backed by one private SharedPreferences file. init must run before any other
 * method, since every accessor uses the preferences or metrics it sets. Writes use apply, which
 * saves to disk in the background.
 */
package com.elvoro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * App-wide settings and state: the kept server pick, the connection history, the purchase flag,
 * the shared font and ad, and sizes scaled from a 1080 x 1920 design to this screen.
 */
public class PreferenceManager {
    private static final String KEY_REMOVE_ADS = "removeAdsPurchased";
    private static final String KEY_HISTORY = "history";
    private static final String KEY_COUNTRY = "selectedCountry";

    private static SharedPreferences preferences;
    private static DisplayMetrics metrics;
    public static Typeface light_fonts;
    public static InterstitialAd mInterstitialAd;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("elvoro", Context.MODE_PRIVATE);
        metrics = context.getResources().getDisplayMetrics();
        light_fonts = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static boolean isRemoveAdsPurchased() {
        return preferences.getBoolean(KEY_REMOVE_ADS, false);
    }

    /**
     * Integer math that multiplies first: a design height of 100 on a 1280-pixel-tall screen gives
     * 100 * 1280 / 1920 = 66, with the remainder dropped.
     */
    public static int getHeight(int designHeight) {
        return designHeight * metrics.heightPixels / 1920;
    }

    /**
     * Text scales with width instead: 48 on a 720-pixel-wide screen gives 48 * 720 / 1080 = 32.
     */
    public static int getTextSize(int designSize) {
        return designSize * metrics.widthPixels / 1080;
    }

    public static JSONArray getHistoryData() {
        try {
            // A missing key reads as an empty array, and so does a stored string that is not valid
            // JSON.
            return new JSONArray(preferences.getString(KEY_HISTORY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void setHistoryData(JSONArray history) {
        preferences.edit().putString(KEY_HISTORY, history.toString()).apply();
    }

    public static String getSelectedCountry() {
        // Null until a country has been picked; MainActivity checks for that before connecting.
        return preferences.getString(KEY_COUNTRY, null);
    }

    public static void setSelectedCountry(String countryCode) {
        preferences.edit().putString(KEY_COUNTRY, countryCode).apply();
    }
}
