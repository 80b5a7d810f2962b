package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host: Robolectric stands in for the Android device, and ExampleActivity is
 * the app that loads the SDK. Run it with example/run.
 */
public class ExampleMain {

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            idle();
            waitForServer();
            com.applovin.mediation.ads.MaxRewardedAd.getInstance("5555666677778888", activity).close();
            idle();
        }

        /** The SDK's network and database threads run on their own; give them a few seconds. */
        private static void waitForServer() {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println("[example] failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
