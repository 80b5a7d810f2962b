/*
 * Receives purchase updates from the billing client that BillingObserver builds. For an OK result
 * with a non-null list, it reports each purchase's original JSON and signature, together with
 * BillingObserver.playerId, through ZFLogReport.
 */
package billing.purchase;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.AnalysisLogger;
import com.zaltavik.zflog.ZFLogReport;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class PurchaseUpdateListener implements PurchasesUpdatedListener {

        final BillingObserver observer;

    PurchaseUpdateListener(BillingObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (ALYSDKConstant.DEBUG_LOG_ENABLED)  AnalysisLogger.log("onPurchasesUpdated：getResponseCode = " + billingResult.getResponseCode());
            // Any other response code, or a null purchase list, reports nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A null playerId is only logged when debug logging is on; the purchase is
                    // still reported with null as the player id.
                    if (BillingObserver.playerId == null) {
                        if (ALYSDKConstant.DEBUG_LOG_ENABLED) {
                            AnalysisLogger.log("taSdk支付自动上报参数中 playerId = null");
                        }
                    }

                    ZFLogReport.logReport(BillingObserver.playerId,purchase.getOriginalJson(),purchase.getSignature());
                }
            }
        }
    }
