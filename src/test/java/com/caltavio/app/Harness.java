package com.caltavio.app;

import android.os.Looper;

import com.caltavio.server.StubServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the API server stand-in and waiting for background work. */
public final class Harness {
    private static StubServer server;

    /**
     * Starts the API server stand-in once per test JVM, on the port the manifest's API_BASE_URL
     * names. Robolectric may load this class in more than one sandbox, so the started server is
     * kept in a system property, which all class loaders share.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            Object running = System.getProperties().get("stub.server");
            if (running == null) {
                StubServer started = new StubServer(Integer.getInteger("stub.port", 8089));
                started.start();
                System.getProperties().put("stub.server", started);
                running = started;
            }
            server = (StubServer) running;
        }
        return server;
    }

    /** Runs the main looper until the condition holds: network replies arrive from other threads. */
    public static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
