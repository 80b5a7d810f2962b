/*
 * Connection listener for the billing client that BillingObserver starts. Both callbacks only
 * write a log line when debug logging is on, and neither reads the BillingResult or the observer.
 */
package billing.purchase;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingConnectionListener implements BillingClientStateListener {
    final BillingObserver observer;

    BillingConnectionListener(BillingObserver observer) {
        this.observer = observer;
    }



    @Override
    public void onBillingServiceDisconnected() {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED)  AnalysisLogger.log("onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (ALYSDKConstant.DEBUG_LOG_ENABLED)  AnalysisLogger.log("onBillingSetupFinished");
    }
}
