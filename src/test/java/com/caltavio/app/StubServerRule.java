package com.caltavio.app;

import com.caltavio.server.StubServer;

/**
 * Starts the API server stand-in once per test JVM, on the port the manifest's API_BASE_URL names.
 * Robolectric may load this class in more than one sandbox, so the started server is kept in a
 * system property, which all class loaders share.
 */
public final class StubServerRule {
    private static StubServer server;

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
}
