// Stand-in for AppLovin MAX (an ad service): an interstitial.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Context context) {
        // Each ad pays a fixed 0.005 here.
        super(adUnitId, MaxAdFormat.INTERSTITIAL, 0.005);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
