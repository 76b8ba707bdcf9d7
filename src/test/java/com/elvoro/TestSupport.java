package com.elvoro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.anchorfree.hydrasdk.api.ApiServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

/**
 * Starts the API stand-in where the app's base URL setting points, and waits on the main looper.
 */
public final class TestSupport {
    private static ApiServer apiServer;

    public static void startApi() throws Exception {
        if (apiServer == null) {
            int port = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port();
            try {
                apiServer = new ApiServer(port, new File("stubs/servers.txt"));
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this JVM
            }
        }
    }

    /** The country list of the picker's tab of that class. */
    public static RecyclerView tab(VPNServers picker, Class<? extends Fragment> type) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return (RecyclerView) fragment.getView().findViewById(R.id.regionList);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    public static void clickRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
