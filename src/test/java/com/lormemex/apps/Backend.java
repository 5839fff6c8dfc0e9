package com.lormemex.apps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import togo.server.TogoServer;

/** The backend replacement for one test class, and waiting on the main looper for its answers. */
public final class Backend {

    /** Starts the backend replacement on a free port and points the app's setting at it. */
    public static TogoServer start() throws Exception {
        TogoServer server = TogoServer.start(0);
        System.setProperty("TOGO_API_SERVER", server.baseUrl());
        return server;
    }

    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Backend() {
    }
}
