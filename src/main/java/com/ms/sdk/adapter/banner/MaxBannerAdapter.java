/*
 * Loads an AppLovin MAX banner at full width and 50 dp tall, and reports the result to the
 * callback passed to load. Each load reuses or creates the view, attaches mAdListener, starts the
 * request and installs a revenue listener that turns an ad into a JSON payload. When onAdLoaded
 * fires, it runs that revenue listener on the loaded ad itself, so impressData is filled before it
 * goes to callback.onLoaded. Failures report the MAX error code, clicks go to mBannerListener, and
 * destroy detaches and releases the view. The activity always comes from the shared
 * MaxInitManager.mActRef.
 */
package com.ms.sdk.adapter.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MaxBannerAdapter extends BannerAdapter {

    /**
     * Created on the first load and reused by later loads; only destroy clears it, after which the
     * next load builds a new view.
     */
    private MaxAdView mBannerView;

    /**
     * Replaced on each load with a non-null callback, so load results go to whichever callback was
     * passed last.
     */
    private MsBannerLoadCallback callback;

    /**
     * If building the JSON throws, the previous payload stays here (empty at first), and that is
     * what onLoaded receives.
     */
    private String impressData = "";

    private MaxAdRevenueListener mRevenueListener;

    /**
     * Refreshed from the shared reference on every load and used by the revenue listener for the
     * country lookup.
     */
    private Activity mActivity;
    @Override
    public View getAdView() {
        return mBannerView;
    }

    @Override
    public void load(MsBannerLoadCallback callback) {
        // Assigned before the null check, so even a load with no callback updates the activity.
        mActivity = MaxInitManager.mActRef.get();
        // A null callback returns before any view is created or any request starts.
        if (callback == null) {
            return;
        }
        this.callback = callback;

        if (mBannerView == null) {
            mBannerView = new MaxAdView(mAffInfo.mAffKey, mActivity);
        }
        mBannerView.setListener(mAdListener);

        // Converts 50 dp to pixels for the current screen density; at density 3.0 this is 150 px.
        int heightPx = AppLovinSdkUtils.dpToPx(MaxInitManager.mActRef.get(), 50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));

        mBannerView.loadAd();

        // The listener is also kept in mRevenueListener so onAdLoaded can call it directly with
        // the loaded ad.
        mBannerView.setRevenueListener(mRevenueListener = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd innerAd) {
                JSONObject showInfoJson = new JSONObject();
                try {
                    // After defining your custom properties,
                    // you can return the JSONObject.toString() to insert into your impressionData.
                    showInfoJson.put("Revenue", innerAd.getRevenue());                        // In USD
                    showInfoJson.put("NetworkName", innerAd.getNetworkName());                // ex - AppLovin, AdMob, Vungle
                    showInfoJson.put("AdUnitId", innerAd.getAdUnitId());                      // The AppLovin MAX Ad Unit ID
                    showInfoJson.put("Currency", "USD");
                    showInfoJson.put("AdFromat", innerAd.getFormat());
                    showInfoJson.put("Country", AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode()); //The user's country code
                    showInfoJson.put("DspName", innerAd.getDspName() == null ? "unknow" : innerAd.getDspName());
                    showInfoJson.put("DspId", innerAd.getDspId() != null ? innerAd.getDspId() : "unknow");
                    // Every network in the waterfall writes the same keys, so the last one's
                    // latency and credentials win; an error key set by an earlier network stays if
                    // later ones have none.
                    List<MaxNetworkResponseInfo> responseInfoList = innerAd.getWaterfall().getNetworkResponses();
                    for (MaxNetworkResponseInfo responseInfo : responseInfoList) {
                        showInfoJson.put("latency", responseInfo.getLatencyMillis());       // The latency in milliseconds
                        showInfoJson.put("credentials", responseInfo.getCredentials());     //JSONObject which contains the auction parameters such as Ad Unit IDs and other relevant credentials for a particular network.
                        if (responseInfo.getError() != null)
                            showInfoJson.put("error", responseInfo.getError());                   //The MaxError object which contains the error code and message
                    }
                    // Holds the payload of the latest ad; onAdLoaded builds it from the loaded ad
                    // before passing it on.
                    impressData = showInfoJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Both onAdLoaded and onAdLoadFailed set mLoading back to false.
        startLoading();
    }

    private MaxAdViewAdListener mAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Records the load time in milliseconds before the loading state ends.
            mLoadedTimestamp = System.currentTimeMillis();
            mLoading = false;

            // Must run before callback.onLoaded, because it is what writes this ad's payload into
            // impressData.
            if (mRevenueListener != null)
                mRevenueListener.onAdRevenuePaid(ad);
            if (callback != null)
                callback.onLoaded(impressData);
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (mBannerListener != null)
                mBannerListener.onClicked();
        }

        @Override
        public void onAdLoadFailed(String s, MaxError error) {
            mLoading = false;

            // The message joins the type and code with two spaces, e.g. code -1 gives "BANNER
            // load failed : -1".
            if (callback != null)
                callback.onError(getType() + "  load failed : " + error.getCode());
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {

        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }
    };

    @Override
    public String getType() {
        return MsAdType.BANNER.name();
    }

    @Override
    public void destroy() {
        // mLoading is cleared first, and any exception from detaching or destroying is swallowed,
        // so destroy never throws.
        try {
            mLoading = false;
            if (mBannerView != null) {
                // Detaching before destroy keeps late events from the old view out of this
                // adapter.
                mBannerView.setListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception e) {
        }
    }
}
