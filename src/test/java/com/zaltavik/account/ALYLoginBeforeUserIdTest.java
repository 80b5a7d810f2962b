/*
 * Checks that a guest login sent straight after ALYAnalysis.init, without waiting for init to
 * finish, still ends in onSuccess for "guest" and in a request that carries the player's
 * key_token.
 */
package com.zaltavik.account;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertTrue;

import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ALYLoginBeforeUserIdTest {
    @Test
    public void traceWaitsForTheUserId() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        ALYLogin.setLoginListener(new ALYLoginOuterListener() {
            public void onSuccess(String key) { results.add("ok:" + key); }
            public void onFail(String key, String error) { results.add("fail:" + key); }
        });
        // The nanoTime suffix keeps the player unique, so the final check cannot match a request
        // left in the server's shared request record by another test.
        String player = "early-" + System.nanoTime();
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "30002", "account-e");
        ALYLogin.guestLogin(player);
        waitFor(() -> results.contains("ok:guest"));
        assertTrue(get("/_stub/requests").contains("key_token=" + player));
    }
}
