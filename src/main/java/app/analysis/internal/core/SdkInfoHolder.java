/*
 * A single shared instance whose getSdkInfo fetches the user id info from AnalysisController's
 * singleton on each call, keeping no copy.
 */
package app.analysis.internal.core;

import app.analysis.core.AnalysisController;
import app.analysis.core.UserIdInfo;

/** Gives the SDK's session info held by AnalysisController. */
public class SdkInfoHolder {
    private static final SdkInfoHolder INSTANCE = new SdkInfoHolder();

    public static SdkInfoHolder getInstance() {
        return INSTANCE;
    }

    public UserIdInfo getSdkInfo() {
        return AnalysisController.getInstance().getUserIdInfo();
    }
}
