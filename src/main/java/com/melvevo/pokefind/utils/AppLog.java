/*
 * Writes messages to Android logcat under one tag, and keeps a text copy of debug and
 * recorded-error messages in a static string that other code can read.
 */
package com.melvevo.pokefind.utils;

import android.util.Log;

import java.util.HashMap;

public class AppLog {

    /**
     * Grows by one newline-ended line for each logDebug or recordError call.
     */
    public static String log = "";

    public static void logInfo(String msg) {
        Log.i("PokeFindLog", msg);
    }

    public static void logDebug(String msg) {
        log += msg + "\n";
        Log.d("PokeFindLog", msg);
    }

    public static void logError(String msg) {
        Log.e("PokeFindLog", msg);
    }

    public static void recordError(String msg) {
        HashMap<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("ErrorLog", msg);

        log += "ERROR: " + msg + "\n";
        Log.w("PokeFindLog", msg);
    }
}
