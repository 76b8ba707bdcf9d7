/*
 * Keeps purchase product ids, a shared country list and three parallel arrays of promoted apps in
 * one lazily created instance; the same index picks one app's image, name and package.
 */
package com.elvoro.utils;

import com.anchorfree.hydrasdk.api.data.Country;
import com.elvoro.R;

import java.util.List;

public class AppData
{
    private static AppData myData;

    public final String[] INAPP_SKUS = {"vpn1month", "vpn6month", "vpn12month"};
    public final String REMOVEADS_SKU = "vpnadfree99";
    public final int[] ADS_IMAGES = {R.drawable.internet_speed,R.drawable.block_puzzle, R.drawable.train, R.drawable.lock};

    public final String[] APP_NAME = {"Internet Speed", "Block Puzzle", "Indian Railway", "Video Locker"};

    public final String[] APP_PACKAGES = {"com.jksol.steptoforward.internet.speed.test4g",
            "com.jksol.steptoforward.blockpuzzle",
            "com.jksol.indian.trains.railways",
            "com.jksol.video.vault.locker.videovault"};


    /**
     * Stays null until some caller assigns it.
     */
    public List<Country> countries;

    public static AppData getInstance()
    {
        // The first call creates the instance, and later calls return that same object.
        if (myData == null)
            myData = new AppData();
        return myData;
    }
}
