/*
 * Checks that UPTraceProxy results go back through UnityPlayer messages to the object and method
 * given to initTrace. lastMessage scans the recorded messages newest first for the
 * "GameManager.OnSdkMessage: " prefix and the event name, then parses the rest as JSON. It returns
 * null when nothing matches, so it can serve as a wait condition.
 */
package com.zaltavik.unity;

import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /** A Unity game's activity holds its player. */
    public static class GameActivity extends Activity {
        UnityPlayer mUnityPlayer = new UnityPlayer();
    }

    private static JSONObject lastMessage(String event) throws Exception {
        List<String> sent = UnityPlayer.getSentMessages();
        for (int i = sent.size() - 1; i >= 0; i--) {
            String line = sent.get(i);
            if (line.startsWith("GameManager.OnSdkMessage: ") && line.contains(event)) {
                return new JSONObject(line.substring("GameManager.OnSdkMessage: ".length()));
            }
        }
        return null;
    }

    @Test
    public void resultsGoBackThroughUnitySendMessage() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UPTraceProxy.initTrace("GameManager", "OnSdkMessage", "80001", "account-u", 0);
        waitFor(() -> lastMessage(UPTraceProxy.tasdkInitSuccessCallback) != null);
        JSONObject init = lastMessage(UPTraceProxy.tasdkInitSuccessCallback);
        // For init the statusKey field carries the user id, which starts with "u".
        assertTrue(init.getString("statusKey").startsWith("u"));

        UPTraceProxy.getABTestData("unity-player");
        waitFor(() -> lastMessage(UPTraceProxy.abTestSuccessCallback) != null);
        // For A/B data the statusKey field is itself a JSON string that must contain "ab".
        assertTrue(new JSONObject(lastMessage(UPTraceProxy.abTestSuccessCallback).getString("statusKey")).has("ab"));

        String order = "unity-order-" + System.nanoTime();
        UPTraceProxy.logReport("unity-player", order, "sig");
        // The order id is unique per run, so this wait only succeeds once this logReport's request
        // has reached the server.
        waitFor(() -> com.zaltavik.analysis.StubServer.get("/_stub/requests").contains(order));
        UPTraceProxy.showHelper("Pixel", "8");
        // The two showHelper arguments are expected in the latest toast, joined by one space.
        assertEquals("Pixel 8", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
