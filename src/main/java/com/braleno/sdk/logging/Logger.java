/*
 * Thin wrapper over android.util.Log: debug and error take the caller's tag, info and warn always
 * use "AMSDK", and describe renders a throwable's stack trace as text for a message.
 */
package com.braleno.sdk.logging;

import android.util.Log;

public final class Logger {

    private static final String TAG = "AMSDK";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String describe(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
