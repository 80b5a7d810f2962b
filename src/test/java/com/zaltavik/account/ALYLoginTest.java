/*
 * Each test calls ALYLogin entry points and uses trace to find the request each one produced,
 * checking which argument ends up in key_token, key_account_id or key_extra. The @Before step
 * registers a listener that records "ok:<type>" or "fail:<type>". It initializes the SDK only when
 * it is not already initialized, since that state outlives a single test instance.
 * BillingObserver.playerId is checked to follow the player of the latest login.
 */
package com.zaltavik.account;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import billing.purchase.BillingObserver;

/** Each login form sends one trace to the account-trace host with the parameters it builds. */
@RunWith(RobolectricTestRunner.class)
public class ALYLoginTest {
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void init() throws Exception {
        ALYLogin.setLoginListener(new ALYLoginOuterListener() {
            public void onSuccess(String key) { results.add("ok:" + key); }
            public void onFail(String key, String error) { results.add("fail:" + key); }
        });
        if (!com.zaltavik.analysis.sdk.api.AnalyticsApi.isSdkInitialized()) {
            ALYAnalysis.init(RuntimeEnvironment.getApplication(), "30001", "account-l");
            waitFor(com.zaltavik.analysis.sdk.api.AnalyticsApi::isSdkInitialized);
        }
    }

    /** Waits for the listener's answer and returns the trace the server got. */
    private String trace(String expected, String type) throws Exception {
        waitFor(() -> results.contains(expected));
        String[] lines = get("/_stub/requests").split("\n");
        // Scans from the newest line back, so when a login type was already sent by an earlier
        // call, the latest trace is returned.
        for (int i = lines.length - 1; i >= 0; i--) {
            if (lines[i].contains("/account/trace") && lines[i].contains("key_login_type=" + type)) return lines[i];
        }
        throw new AssertionError("no trace of " + type);
    }

    @Test
    public void guestFacebookPortalAndTwitter() throws Exception {
        ALYLogin.guestLogin("player-g");
        assertTrue(trace("ok:guest", "guest").contains("key_token=player-g"));
        ALYLogin.facebookLogin("player-f", "fb-open-id", "fb-token");
        // For Facebook the token argument, not the open id, is expected as key_account_id.
        assertTrue(trace("ok:facebook", "facebook").contains("key_account_id=fb-token"));
        ALYLogin.portalLogin("player-p", "portal-9");
        assertTrue(trace("ok:portal", "portal").contains("key_account_id=portal-9"));
        ALYLogin.twitterLogin("player-t", 42L, "tw_name", "tw-token");
        String twitter = trace("ok:twitter", "twitter");
        // The regex only asks that the key_account_id value contains tw_name, and it stops at the
        // next & so the match stays within that one parameter.
        assertTrue(twitter.contains("key_token=player-t") && twitter.matches(".*key_account_id=[^&]*tw_name.*"));
        assertEquals("player-t", BillingObserver.playerId);
    }

    @Test
    public void commonHuaweiAndExtras() throws Exception {
        ALYLogin.commonLogin("line", "player-c", "line-token");
        assertTrue(trace("ok:line", "line").contains("key_account_id=line-token"));
        // For Huawei the third argument, server-1, is expected as key_token.
        ALYLogin.huaWeiLogin("app", "cp", "server-1", "player-h", "a", "b", "c", "d");
        assertTrue(trace("ok:huawei", "huawei").contains("key_token=server-1"));
        // The four-argument commonLogin adds its map entries to the request as extra parameters.
        ALYLogin.commonLogin("vip", "server-2", "player-v", Map.of("guild", "red"));
        assertTrue(trace("ok:vip", "vip").contains("guild=red"));
        // The last argument is null here and the login must still succeed; ggid-1 is expected as
        // key_extra.
        ALYLogin.loginWithAASDK("aasdk", "user-9", "ggid-1", "aa-token", null);
        assertTrue(trace("ok:aasdk", "aasdk").contains("key_extra=ggid-1"));
        assertEquals("user-9", BillingObserver.playerId);
    }

    @Test
    public void failingServerReachesOnFailAfterRetries() throws Exception {
        get("/_stub/fail?path=/v1.0/account/trace&times=6");
        String player = "player-x" + System.nanoTime();
        ALYLogin.guestLogin(player);
        waitFor(() -> results.contains("fail:guest"));
        String requests = get("/_stub/requests");
        // Counts the requests carrying this unique token: split yields one more piece than there
        // are matches, e.g. six matches with text after the last one give seven pieces.
        assertEquals(6, requests.split("key_token=" + player).length - 1);
    }
}
