/*
 * Checks automatic duration logging. With it turned on and a store id set, the test expects a TA02
 * entry with heartbeat:0 for the store in use when the last activity stops. It expects no such
 * entry for the store in use when one activity paused while the next was starting.
 */
package com.zaltavik.duration;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoDurationTest {
    /**
     * Looks for a TA02=[...] entry holding both heartbeat:0 and the store id in either order;
     * [^\n]* keeps both on one log line.
     */
    private static boolean pauseLogged(String store) throws Exception {
        String log = get("/_stub/log");
        return log.matches("(?s).*TA02=\\[[^\\n]*heartbeat:0[^\\n]*storeId:" + store + ".*")
                || log.matches("(?s).*TA02=\\[[^\\n]*storeId:" + store + "[^\\n]*heartbeat:0.*");
    }

    @Test
    public void foregroundTimeIsLoggedWhenTheAppLeavesNotBetweenScreens() throws Exception {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "70001", "account-t");
        waitFor(AnalyticsApi::isSdkInitialized);
        ALYAnalysis.openAlyAutoDuration(RuntimeEnvironment.getApplication());
        String first = "store-" + System.nanoTime();
        ALYAnalysis.setAlyAutoDurationParam("US", "NYC", first, "google");
        ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The next activity is set up between the pause and the stop of home, as happens when
        // moving between screens.
        home.pause();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        home.stop();
        String second = "store-" + System.nanoTime();
        ALYAnalysis.setAlyAutoDurationParam("US", "NYC", second, "google");
        // Advancing the looper clock by seven seconds gives the second screen foreground time
        // before the app leaves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        next.pause().stop();
        waitFor(() -> pauseLogged(second));
        assertFalse(pauseLogged(first));
    }
}
