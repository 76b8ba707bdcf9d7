package com.anchorfree.hydrasdk.utils;

import android.util.Log;

/**
 * Logs under the name of the class that made it.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger create(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }
}
