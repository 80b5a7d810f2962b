/*
 * Checks that a purchase reaches the server only when the billing result is OK, and that the
 * report carries the SDK's user id. Purchases are pushed into the observer's billing client
 * through PurchaseDelivery, and the outcome is read both from the report listener and from the
 * request log.
 */
package billing.purchase;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseDelivery;
import com.zaltavik.analysis.sdk.api.AnalyticsApi;
import com.zaltavik.analysis.sdk.api.GetUerIdListener;
import com.zaltavik.ext.ZFReporterOuterListener;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.zflog.ZFLogReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PurchaseObservationTest {
    @Test
    public void purchaseIsReportedAndOnlyOnOk() throws Exception {
        ALYAnalysis.init(RuntimeEnvironment.getApplication(), "60001", "account-p");
        waitFor(AnalyticsApi::isSdkInitialized);
        List<String> results = new CopyOnWriteArrayList<>();
        // Each report outcome is recorded, so the list shows how many reports were sent and
        // whether they succeeded.
        ZFLogReport.setOuterListener(new ZFReporterOuterListener() {
            public void onSuccess() { results.add("ok"); }
            public void onFail(String error) { results.add("fail:" + error); }
        });
        ALYAnalysis.startObservingTransactions(RuntimeEnvironment.getApplication());
        // This is the client whose listener PurchaseDelivery calls, the way the store would answer
        // a purchase flow.
        BillingClient client = BillingObserver.getInstance(null).billingClient;
        // A unique order id lets the report be found in the shared request log.
        String order = "order-" + System.nanoTime();
        // The cancelled purchase uses the same order id plus "-x", so it must produce no report.
        PurchaseDelivery.deliver(client, BillingClient.BillingResponseCode.USER_CANCELED,
                List.of(new Purchase("{\"orderId\":\"" + order + "-x\"}", "sig")));
        PurchaseDelivery.deliver(client, BillingClient.BillingResponseCode.OK,
                List.of(new Purchase("{\"orderId\":\"" + order + "\"}", "sig")));
        waitFor(() -> !results.isEmpty());
        // Exactly one "ok" shows that the cancelled delivery sent nothing and the OK one
        // succeeded.
        assertEquals(List.of("ok"), results);
        String requests = get("/_stub/requests");
        // Because the cancelled id starts with the same text, one occurrence also shows that the
        // "-x" order never reached the log.
        assertEquals(1, requests.split(order).length - 1);
        // A one-element array lets the anonymous listener hand the id back; the check below reads
        // it right after registering, so it relies on the listener being called before
        // registGetUserIdListener returns.
        String[] userId = new String[1];
        ALYAnalysis.registGetUserIdListener(new GetUerIdListener() {
            public void onSuccess(String id) { userId[0] = id; }
            public void onFail(String error) { }
        });
        String report = Arrays.stream(requests.split("\n")).filter(line -> line.contains(order)).findFirst().get();
        // Turning "?" and spaces into "&" and adding a trailing "&" wraps every parameter in "&",
        // so the id must match as a whole value; "GET /p?user_id=42 HTTP" becomes
        // "GET&/p&user_id=42&HTTP&", which contains "&user_id=42&".
        assertTrue(userId[0].length() > 0 && (report.replaceAll("[? ]", "&") + "&").contains("&user_id=" + userId[0] + "&"));
        ALYAnalysis.stopObservingTransactions(RuntimeEnvironment.getApplication());
    }
}
