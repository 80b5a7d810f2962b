/*
 * Checks that initializing the analytics SDK sends exactly one install report for a new app key,
 * and that calling sendInstall afterwards sends no second one. Reports are counted by matching
 * install lines for that key in the request log.
 */
package app.config;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.tracking.report.UrlConfig;

@RunWith(RobolectricTestRunner.class)
public class InstallReportTest {
    /**
     * Splitting the log on each install line carrying this key gives one more piece than there are
     * matches, so one matching line gives two pieces and a count of 1; the \b keeps key 12 from
     * matching pdt_id=123.
     */
    private static int installs(String appKey) throws Exception {
        return get("/_stub/requests").split("/install\\?[^\\n]*pdt_id=" + appKey + "\\b").length - 1;
    }

    @Test
    public void installIsSentOncePerInstall() throws Exception {
        // A fresh key per run keeps earlier runs' install lines in the shared log out of the
        // count.
        String appKey = String.valueOf(System.nanoTime());
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), appKey, "account-i");
        waitFor(() -> installs(appKey) == 1 && PrefsHelper.getBoolean(UrlConfig.INSTALL_REPORT_KEY));
        // Waits for the pending request to clear so the later sendInstall acts on settled state.
        waitFor(() -> AppConfigManager.pendingRequest == null);
        assertTrue(PrefsHelper.getString(app.strings.SettingsChecker.KEY_REFERRER_DATA).contains("utm_source"));
        AppConfigManager.sendInstall();
        // Gives any second report time to reach the log before counting.
        Thread.sleep(1000);
        assertEquals(1, installs(appKey));
    }
}
