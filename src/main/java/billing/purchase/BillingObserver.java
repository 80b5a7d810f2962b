/*
 * Holds one lazily created instance that owns a Play Billing client. startObservingTransactions
 * builds the client with PurchaseUpdateListener and pending purchases enabled, then connects it
 * with BillingConnectionListener. The static playerId is read by PurchaseUpdateListener.
 */
package billing.purchase;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

import app.analysis.core.AnalysisController;

public class BillingObserver {

    private static BillingObserver instance;
    BillingClient billingClient;
    Context context;


    private BillingObserver(Context context) {
        if (context == null) {
            this.context = AnalysisController.getInstance().getContext();
        } else {
            this.context = context;
        }
    }

    /**
     * The context argument matters only on the first call; a null one falls back to
     * AnalysisController's context.
     */
    public static BillingObserver getInstance(Context context) {
        if (instance == null) {
            instance = new BillingObserver(context);
        }
        return instance;
    }


    /**
     * Each call builds and connects a new client, replacing the field.
     */
    public void startObservingTransactions() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchaseUpdateListener(this))
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingConnectionListener(this));
    }

    public void stopObservingTransactions() {
        if (billingClient != null) {
            billingClient = null;
        }
    }

    public static String playerId;
}
