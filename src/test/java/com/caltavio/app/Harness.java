package com.caltavio.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavio.server.StubServer;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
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

    /** The server stand-in's in-memory rows of a table (to read feedback, or to change a row). */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> serverRows(String table) throws Exception {
        Field storeField = StubServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server());
        Field rows = store.getClass().getDeclaredField(table);
        rows.setAccessible(true);
        return (List<JsonObject>) rows.get(store);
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

    /** The next screen started; the permission request at start is not a screen. */
    public static Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /** The view under this one that shows the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
