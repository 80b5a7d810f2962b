/*
 * Makes the install request fail seven times, waits until the referrer tracker has stopped
 * retrying, then broadcasts a connectivity change and expects the saved send flag to become "1".
 */
package app.config;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltavik.analysis.utils.prefs.PrefsHelper;
import com.zaltavik.sdk.ALYAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.strings.SettingsChecker;

@RunWith(RobolectricTestRunner.class)
public class InstallRetryTest {
    @Test
    public void installIsSentAgainWhenTheNetworkComesBack() throws Exception {
        get("/_stub/fail?path=/install&times=7");
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), String.valueOf(System.nanoTime()), "account-r");
        // The tracker must have both reached six retries and stopped, or the broadcast could race
        // a retry still in progress.
        waitFor(() -> AppConfigManager.referrerTracker != null && AppConfigManager.referrerTracker.getRetryCount() == 6
                && !AppConfigManager.referrerTracker.isRunning());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "1".equals(PrefsHelper.getString(SettingsChecker.SEND_FLAG_KEY)));
    }
}
