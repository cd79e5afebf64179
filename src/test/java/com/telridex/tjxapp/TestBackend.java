package com.telridex.tjxapp;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend replacement for tests: started once (on 127.0.0.1, a free port) before the app's
 * RetrofitUtils is first used, which then reaches it through server.url.
 */
public final class TestBackend {

    private static BackendServer server;
    private static int mobiles;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(0);
            System.setProperty("server.url", "http://127.0.0.1:" + server.start() + "/");
        }
        return server;
    }

    /** A mobile number no other test uses. */
    public static synchronized String newMobile() {
        return String.format("139%04d%04d", (int) (System.nanoTime() % 10000), ++mobiles);
    }

    /** The last code texted to this mobile. */
    public static String lastCode(String mobile) {
        synchronized (server.sms) {
            for (int i = server.sms.size() - 1; i >= 0; i--) {
                String text = server.sms.get(i);
                if (text.startsWith(mobile + ":")) return text.substring(text.length() - 4);
            }
        }
        return null;
    }

    /** Runs the main looper (the app's answers are posted there, some 200 ms late) until done is true. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
