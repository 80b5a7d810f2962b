package com.zaltavik.duration;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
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
    @Test
    public void foregroundTimeIsLoggedAtPause() throws Exception {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "70001", "account-t");
        waitFor(AnalyticsApi::isSdkInitialized);
        ALYAnalysis.openAlyAutoDuration(RuntimeEnvironment.getApplication());
        String store = "store-" + System.nanoTime();
        ALYAnalysis.setAlyAutoDurationParam("US", "NYC", store, "google");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        activity.pause();
        waitFor(() -> get("/_stub/log").matches("(?s).*TA02=\\[[^\\n]*heartbeat:0[^\\n]*storeId:" + store + ".*")
                || get("/_stub/log").matches("(?s).*TA02=\\[[^\\n]*storeId:" + store + "[^\\n]*heartbeat:0.*"));
    }
}
