/*
 * Each request gets a fresh Recorder whose callbacks append "ok:<data>" or "fail:<error>" to the
 * shared results list. next() waits for and removes the oldest entry, so each test reads replies
 * in arrival order. The SDK is initialized once per JVM and reused. The tests cover A/B data being
 * fetched once and sent along later, conversion and deeplink data read from attribution maps, the
 * ad and pay layer requests and their failure, and when the AF id is sent again.
 */
package com.zaltavik.analysis;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.analysis.basicdata.payuserlayer.PayUserLayerDataListener;
import com.zaltavik.analysis.basicdata.useradlayer.UserAdLayerDataListener;
import com.zaltavik.analysis.basicdata.userdllayer.UserDlLayerDataListener;
import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.sdk.ALYAnalysis;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.strings.SettingsChecker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A/B data, conversion and deeplink data, user layers, Firebase and AF ids after init. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDataTest {
    private final List<String> results = new CopyOnWriteArrayList<>();

    /** One listener type for every data request: it records "ok:data" or "fail:message". */
    class Recorder implements UserAbTestDataListener, AFConversionDataResultListener, UserDlLayerDataListener,
            UserAdLayerDataListener, PayUserLayerDataListener {
        public void onSuccess(String data) { results.add("ok:" + data); }
        public void onFail(String error) { results.add("fail:" + error); }
    }

    @Before
    public void init() throws Exception {
        if (!com.zaltavik.analysis.sdk.api.AnalyticsApi.isSdkInitialized()) {
            ALYAnalysis.init(RuntimeEnvironment.getApplication(), "20001", "account-d");
            waitFor(com.zaltavik.analysis.sdk.api.AnalyticsApi::isSdkInitialized);
        }
    }

    /**
     * Waits through StubServer.waitFor, which also runs the main looper, until a reply exists,
     * then takes the first one.
     */
    private String next() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void abTestDataIsKeptAndSentWithLaterRequests() throws Exception {
        // Splitting on the host gives one more piece than there are occurrences, so subtracting
        // this baseline later counts only the requests made by this test.
        int before = get("/_stub/requests").split("ab-test.tracker.example").length;
        // Two calls, the first with an empty player id; only one reply is read, and only one
        // request to the A/B host is expected in total.
        ALYAnalysis.getUserABTestData("", new Recorder());
        ALYAnalysis.getUserABTestData("player-7", new Recorder());
        String reply = next();
        String ab = new JSONObject(reply.substring(3)).getString("ab");
        assertTrue(ab, ab.startsWith("exp1:"));
        assertEquals(1, get("/_stub/requests").split("ab-test.tracker.example").length - before);
        ALYAnalysis.getUserAdLayerData(new Recorder());
        next();
        // The later request must carry the A/B value URL-encoded twice; a value such as "exp1:x"
        // becomes "exp1%3Ax" and then "exp1%253Ax", since "%" itself encodes to "%25".
        assertTrue(get("/_stub/requests").contains("ab=" + java.net.URLEncoder.encode(java.net.URLEncoder.encode(ab, "utf-8"), "utf-8")));
    }

    @Test
    public void conversionAndDeeplinkData() throws Exception {
        ALYAnalysis.getConversionData(Map.of("campaign", "summer"), new Recorder());
        // Without af_status the single reply can be anything, but it must be the only one; it also
        // serves as the failure message.
        assertTrue(next(), results.isEmpty());
        ALYAnalysis.getConversionData(Map.of("af_status", "Non-organic", "campaign", "summer"), new Recorder());
        // With af_status the reply is the status and the campaign joined by a colon.
        assertEquals("ok:Non-organic:summer", next());
        ALYAnalysis.getDLData(Map.of("af_status", "Non-organic", "deep_link_value", "shop/42"), new Recorder());
        assertEquals("ok:shop/42", next());
    }

    @Test
    public void signedLayerRequestsAnswerForTheUser() throws Exception {
        ALYAnalysis.getUserAdLayerData(new Recorder());
        assertTrue(List.of("ok:low", "ok:mid", "ok:high").contains(next()));
        ALYAnalysis.getPayUserLayerData(new Recorder());
        assertTrue(List.of("ok:none", "ok:small", "ok:whale").contains(next()));
        get("/_stub/fail?path=/pub/secureFetchFeatures&times=4");
        ALYAnalysis.getPayUserLayerData(new Recorder());
        assertTrue(next().startsWith("fail:"));
    }

    @Test
    public void afIdIsSentAgainOnlyWhenItChanges() throws Exception {
        String afId = "af-" + System.nanoTime();
        ALYAnalysis.setFirebaseId("fb-" + afId);
        ALYAnalysis.setAFId(afId);
        waitFor(() -> get("/_stub/requests").contains("afid=" + afId) && get("/_stub/requests").contains("firebaseId=fb-" + afId));
        // Waits until the id is cached in preferences, so the second call below sees it as
        // unchanged.
        waitFor(() -> afId.equals(PrefsHelper.getString(SettingsChecker.AF_ID_CACHE_KEY)));
        int sends = get("/_stub/requests").split("/user/afId").length;
        ALYAnalysis.setAFId(afId);
        // The repeat call still adds one /user/afId request, yet afid with this id appears only
        // once across all requests.
        waitFor(() -> get("/_stub/requests").split("/user/afId").length == sends + 1);
        assertEquals(2, get("/_stub/requests").split("afid=" + afId).length);
    }

    @Test
    public void afIdIsSentAgainAfterFailedSends() throws Exception {
        String afId = "af-" + System.nanoTime();
        get("/_stub/fail?path=/user/afId&times=4");
        ALYAnalysis.setAFId(afId);
        // Four occurrences of afid=<id> must show up, one for each failed attempt; since none
        // succeeded, the next call sends the same id again.
        waitFor(() -> get("/_stub/requests").split("afid=" + afId).length == 5);
        Thread.sleep(500);
        ALYAnalysis.setAFId(afId);
        waitFor(() -> get("/_stub/requests").split("afid=" + afId).length == 6);
    }
}
