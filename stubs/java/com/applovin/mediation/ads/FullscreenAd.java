// Stand-in for AppLovin MAX (an ad service): loads and shows a full-screen ad. A load fills an
// ad made from the request on the main thread, or fails with NO_FILL for an ad unit id that is not 16 hex digits; show
// displays it, pays its revenue and, when the user closes it, hides it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final int NO_FILL = 204;
    static final int AD_NOT_READY = -24;

    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    final MaxAdFormat format;
    final double revenue;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAd loaded;
    MaxAd showing;

    static boolean isValidAdUnit(String adUnitId) {
        return adUnitId != null && adUnitId.matches("[0-9a-f]{16}");
    }

    FullscreenAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        long start = System.currentTimeMillis();
        main.post(() -> {
            if (listener == null) return;
            if (!FullscreenAd.isValidAdUnit(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill"));
                return;
            }
            loaded = new MaxAd(adUnitId, format, revenue, System.currentTimeMillis() - start);
            listener.onAdLoaded(loaded);
        });
    }

    public void showAd() {
        MaxAd ad = loaded;
        if (listener == null) return;
        if (ad == null) {
            listener.onAdDisplayFailed(null, new MaxError(AD_NOT_READY, "Ad not ready"));
            return;
        }
        loaded = null;
        showing = ad;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    /** The user taps the ad on screen. */
    public void click() {
        if (showing != null && listener != null) listener.onAdClicked(showing);
    }

    /** The user closes the ad on screen. */
    public void close() {
        MaxAd ad = showing;
        showing = null;
        if (ad != null && listener != null) {
            beforeHidden(ad);
            listener.onAdHidden(ad);
        }
    }

    void beforeHidden(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loaded = null;
        showing = null;
    }
}
