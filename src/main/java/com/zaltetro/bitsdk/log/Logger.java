/*
 * Static wrappers that write messages to Android's log under one fixed tag, at info, debug or
 * error level.
 */
package com.zaltetro.bitsdk.log;

import android.util.Log;

/**
 * Module responsible for managing the Logs.
 */
public class Logger {

    public static void info(String msg) {
        Log.i("ZALTETRO", msg);
    }

    public static void debug(String msg) {
        Log.d("ZALTETRO", msg);
    }

    public static void error(String msg) {
        Log.e("ZALTETRO", msg);
    }

}
