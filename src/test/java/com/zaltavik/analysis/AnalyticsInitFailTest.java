/*
 * Checks that a conversion-data request made before init does not throw. When the register path
 * then fails four times, init must report onFail exactly once and the SDK must stay uninitialized.
 */
package com.zaltavik.analysis;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zaltavik.analysis.basicdata.conversion.AFConversionDataResultListener;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsInitFailTest {
    @Test
    public void failingServerReachesOnFailOnce() throws Exception {
        // A data request made before init must not throw.
        ALYAnalysis.getConversionData("before-init", new AFConversionDataResultListener() {
            public void onSuccess(String data) { }
            public void onFail(String error) { }
        });
        get("/_stub/fail?path=/userRegister&times=4");
        List<String> results = new ArrayList<>();
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "10003", "account-3", new ALYAnalysis.TasdkinitializdListener() {
            public void onSuccess(String userId) { results.add(userId); }
            public void onFail(String error) { results.add("fail"); }
        });
        waitFor(() -> !results.isEmpty());
        // The pause after the first result gives a second callback time to arrive, so the equality
        // check would catch a late onSuccess or a repeated onFail.
        Thread.sleep(500);
        assertEquals(List.of("fail"), results);
        assertFalse(com.zaltavik.analysis.sdk.api.AnalyticsApi.isSdkInitialized());
    }
}
