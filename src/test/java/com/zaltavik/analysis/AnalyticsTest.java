package com.zaltavik.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.analysis.sdk.api.InitCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analysis.core.AnalysisController;

/** Init, events and switches against the analytics stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final List<String> initResults = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void before() {
        AnalyticsApi.count("early_event");
    }

    private static String stub(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://c-sta.tracker.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void initOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!AnalysisController.getInstance().isInitialized()) {
            AnalyticsApi.initSdk(context, "10001", "account-1", new InitCallback() {
                public void doBackgroundOnInting(String referrer, String userId) { }
                public boolean isApkPromotion() { return false; }
                public void doSomethingAfterInit(boolean ok, String message) { initResults.add(ok + ":" + message); }
            });
        }
        waitFor(() -> AnalysisController.getInstance().isInitialized(), 20000);
    }

    interface Check { boolean ok() throws Exception; }

    private static void waitFor(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The SDK's database and session threads wait on the Android clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void initGetsUserIdAndSendsEvents() throws Exception {
        initOnce();
        String userId = AnalysisController.getInstance().getUserIdInfo().token;
        assertTrue(userId.startsWith("u"));
        assertEquals("true:" + userId, initResults.get(0));
        List<String> heard = new ArrayList<>();
        AnalyticsApi.registGetUserIdListener(new GetUerIdListener() {
            public void onSuccess(String id) { heard.add(id); }
            public void onFail(String error) { heard.add("fail"); }
        });
        assertEquals(List.of(userId), heard);

        Map<String, String> map = new HashMap<>();
        map.put("level", "3");
        AnalyticsApi.logEventWithMap("level_up", map);
        AnalyticsApi.logEventWithValue("shop", "sword");
        AnalyticsApi.logEvent("blocked_event");
        waitFor(() -> stub("/_stub/log").contains("shop=sword"), 20000);
        String log = stub("/_stub/log");
        assertTrue(log, log.contains("early_event=1"));
        assertTrue(log, log.contains("level_up=[level:3^]"));
        assertFalse(log, log.contains("blocked_event"));
    }

    @Test
    public void extrasAndCustomerId() throws Exception {
        AnalyticsApi.setCustomerId("c-42");
        assertEquals("c-42", AnalyticsApi.getCustomerId());
        AnalyticsApi.setExtra(Map.of("k", "v"));
        assertEquals("v", AnalyticsApi.getExtraMap().get("k"));
        AnalyticsApi.clearExtra();
        assertTrue(AnalyticsApi.getExtraMap().isEmpty());
        assertFalse(AnalyticsApi.getAccessPrivacyInformation());
        AnalyticsApi.disableAccessPrivacyInformation();
        assertTrue(AnalyticsApi.getAccessPrivacyInformation());
    }
}
