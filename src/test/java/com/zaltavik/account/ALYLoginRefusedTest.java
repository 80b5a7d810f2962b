/*
 * After init, the server is set to fail the next six account-trace requests while still answering
 * with status 200. A commonLogin with a unique type is then expected to reach onFail six times for
 * that type. The log must afterwards hold a trace entry with key_trace_result:0 for the type and
 * none with key_trace_result:1.
 */
package com.zaltavik.account;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A trace the server answers with an error body: retried, then reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class ALYLoginRefusedTest {
    @Test
    public void refusedTraceIsReportedAsFailed() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        ALYLogin.setLoginListener(new ALYLoginOuterListener() {
            public void onSuccess(String key) { results.add("ok:" + key); }
            public void onFail(String key, String error) { results.add("fail:" + key); }
        });
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "30003", "account-r");
        waitFor(com.zaltavik.analysis.sdk.api.AnalyticsApi::isSdkInitialized);
        get("/_stub/fail?path=/v1.0/account/trace&times=6&status=200");
        String type = "refused" + System.nanoTime();
        ALYLogin.commonLogin(type, "player-r", "token-r");
        // Counts only failures for this test's type, so results from other logins cannot add to
        // the six.
        waitFor(() -> results.stream().filter(("fail:" + type)::equals).count() == 6);
        Thread.sleep(200);
        // The short sleep and a later marker event give any result entries for the trace time to
        // be sent; the log is read only once the marker has arrived.
        ALYAnalysis.log("after_" + type, "1");
        waitFor(() -> get("/_stub/log").contains("after_" + type));
        String log = get("/_stub/log");
        assertTrue(log.contains("key_trace_key:" + type + "`key_trace_result:0"));
        assertFalse(log.contains("key_trace_key:" + type + "`key_trace_result:1"));
    }
}
