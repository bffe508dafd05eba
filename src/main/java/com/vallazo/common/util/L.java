/*
 * Messages reach Log.d only while the static flag is set, and disableLogging turns it off again;
 * calls without a tag go under TAG.
 */
package com.vallazo.common.util;

import android.util.Log;

/**
 * Debug log, off unless enableLogging was called.
 */
public class L {
    private static final String TAG = "FS";
    private static boolean sEnabled = false;

    public static void enableLogging() {
        sEnabled = true;
    }

    public static void disableLogging() {
        sEnabled = false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, msg);
    }

    /**
     * The JSON text is logged as it is, unformatted.
     */
    public static void json(String json) {
        d(TAG, json);
    }
}
