// Stand-in for the analytics SDK (shrunk names); see the class comment.
package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK (shrunk name a): there is no analytics host here, so sessions and
 * events go to the device log, when the app switched the SDK's logging on at start-up.
 */
public final class a {

    private static final String TAG = "Analytics";

    private static String apiKey;
    private static boolean logEnabled;
    private static int openSessions;

    private a() {
    }

    /** Start-up builder (shrunk name a_2): a(logEnabled), then a(context, apiKey) starts the SDK. */
    public static final class a_2 {
        private boolean log;

        public a_2 a(boolean logEnabled) {
            this.log = logEnabled;
            return this;
        }

        public void a(Context context, String key) {
            apiKey = key;
            logEnabled = log;
            log("started");
        }
    }

    /** Records one event. */
    public static void a(String event) {
        log("event " + event);
    }

    /** Opens a session for a screen; paired with b(context). */
    public static void a(Context context) {
        openSessions++;
        log("session start, open sessions: " + openSessions);
    }

    /** Closes a session opened by a(context). */
    public static void b(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
        log("session end, open sessions: " + openSessions);
    }

    private static void log(String message) {
        if (apiKey != null && logEnabled) {
            Log.i(TAG, message);
        }
    }
}
