package com.ixberia.android_base_lib.util;

import android.util.Log;

/**
 * Writes to the Android log, tagged with the caller's class.
 */
public class Logger {

    public static void i(Object caller, String message) {
        Log.i(caller.getClass().getSimpleName(), message);
    }

    public static void e(Object caller, Throwable throwable) {
        Log.e(caller.getClass().getSimpleName(), String.valueOf(throwable.getMessage()), throwable);
    }
}
