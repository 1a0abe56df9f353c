package com.melvevo.pokefind;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvevo.pokefind.utils.ApiConfig;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.server.BackendServer;

/**
 * Starts the backend stand-in on a free loopback port, points ApiConfig at it, and waits for the
 * app's AsyncTasks while running the main looper.
 */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new BackendServer(0, new File("stubs/server/data"), ApiConfig.secondaryKey);
            server.start();
        }
        ApiConfig.baseUrl = "http://127.0.0.1:" + server.getPort() + "/api/";
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
