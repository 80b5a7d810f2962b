/*
 * Checks that an event logged while the /log path fails twice is still delivered later.
 */
package com.zaltavik.analysis;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;

import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRetryTest {
    @Test
    public void batchIsKeptWhileTheServerFails() throws Exception {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "10002", "account-2");
        // The aly_user_id=success entry in the log marks the end of init, so the two failures set
        // up below hit the batch holding the test event.
        waitFor(() -> get("/_stub/log").contains("aly_user_id=success"));
        get("/_stub/fail?path=/log&times=2");
        ALYAnalysis.log("retry_me", "again");
        waitFor(() -> get("/_stub/log").contains("retry_me=again"));
    }
}
