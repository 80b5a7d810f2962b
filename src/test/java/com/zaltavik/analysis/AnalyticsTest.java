/*
 * initGetsUserIdAndSendsEvents initializes with a listener and checks that a listener registered
 * afterwards hears the same user id. It also checks that events logged before and after init reach
 * the log in the expected format, while blocked_event does not. gettersAndSetters checks values
 * set and read locally, without waiting on the server.
 */
package com.zaltavik.analysis;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Init, events and switches through ALYAnalysis against the analytics stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void initGetsUserIdAndSendsEvents() throws Exception {
        // Counted before init; the log is expected to show it later as early_event=1.
        ALYAnalysis.count("early_event");
        List<String> results = new ArrayList<>();
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "10001", "account-1", new ALYAnalysis.TasdkinitializdListener() {
            public void onSuccess(String userId) { results.add(userId); }
            public void onFail(String error) { results.add("fail:" + error); }
        });
        waitFor(() -> !results.isEmpty());
        String userId = results.get(0);
        assertTrue(userId, userId.startsWith("u"));
        List<String> heard = new ArrayList<>();
        ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
            public void onSuccess(String id) { heard.add(id); }
            public void onFail(String error) { heard.add("fail"); }
        });
        // heard is checked with no wait, so the late listener must be called during registration
        // with the id init already produced.
        assertEquals(List.of(userId), heard);

        Map<String, String> map = new HashMap<>();
        map.put("level", "3");
        ALYAnalysis.log("level_up", map);
        String item = "sword" + System.nanoTime();
        ALYAnalysis.log("shop", item);
        ALYAnalysis.log("blocked_event");
        // The item name is unique per run, so this wait cannot be satisfied by a log entry from an
        // earlier run.
        waitFor(() -> get("/_stub/log").contains("shop=" + item));
        String log = get("/_stub/log");
        assertTrue(log, log.contains("early_event=1"));
        // A map event is logged as the event name followed by [key:value^].
        assertTrue(log, log.contains("level_up=[level:3^]"));
        assertFalse(log, log.contains("blocked_event"));
        // The init listener must have been called only once, even after the later traffic.
        assertEquals(1, results.size());
    }

    @Test
    public void gettersAndSetters() {
        ALYAnalysis.setCustomerId("c-42");
        assertEquals("c-42", ALYAnalysis.getCustomerId());
        ALYAnalysis.setExtra(Map.of("k", "v"));
        assertEquals("v", ALYAnalysis.getExtraMap().get("k"));
        ALYAnalysis.clearExtra();
        assertTrue(ALYAnalysis.getExtraMap().isEmpty());
        // The getter returns false by default and true once disableAccessPrivacyInformation has
        // been called.
        assertFalse(ALYAnalysis.getAccessPrivacyInformation());
        ALYAnalysis.disableAccessPrivacyInformation();
        assertTrue(ALYAnalysis.getAccessPrivacyInformation());
        assertEquals("4.2.1.0", ALYAnalysis.getVersion());
    }
}
