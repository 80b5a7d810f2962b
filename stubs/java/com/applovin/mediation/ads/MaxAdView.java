// Stand-in for AppLovin MAX (an ad service): a banner view. A load fills it on the main thread
// (or fails with NO_FILL for an ad unit id that is not 16 hex digits); the banner then shows and pays its revenue; a
// tap on the view is a click.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setOnClickListener(v -> {
            if (ad != null && listener != null) listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        long start = System.currentTimeMillis();
        main.post(() -> {
            if (listener == null) return;
            if (!FullscreenAd.isValidAdUnit(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(FullscreenAd.NO_FILL, "No fill"));
                return;
            }
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER, 0.0005, System.currentTimeMillis() - start);
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        ad = null;
    }
}
