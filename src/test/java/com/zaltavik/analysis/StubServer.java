package com.zaltavik.analysis;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Reads back what the stand-in server (stubs/server) was sent, and waits for the SDK. */
public class StubServer {
    public interface Check {
        boolean ok() throws Exception;
    }

    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://c-sta.tracker.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the main looper and the Android clock run (the SDK's threads wait on it) until check holds. */
    public static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
