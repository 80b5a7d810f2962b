// Stand-in for AppLovin MAX (an ad service): a filled ad, made from the load request.
package com.applovin.mediation;

import android.os.Bundle;

import java.util.Collections;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId, MaxAdFormat format, double revenue, long latencyMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
        Bundle credentials = new Bundle();
        credentials.putString("ad_unit_id", adUnitId);
        this.waterfall = new MaxAdWaterfallInfo(Collections.singletonList(
                new MaxNetworkResponseInfo(latencyMillis, credentials, null)));
    }

    public String getAdUnitId() { return adUnitId; }

    public MaxAdFormat getFormat() { return format; }

    public double getRevenue() { return revenue; }

    /**
     * Fixed here; the real SDK names the network that served the ad.
     */
    public String getNetworkName() { return "AppLovin"; }

    public String getNetworkPlacement() { return adUnitId; }

    public String getDspName() { return null; }

    public String getDspId() { return null; }

    /**
     * Made up from format and ad unit id.
     */
    public String getCreativeId() { return format.getLabel() + "-" + adUnitId; }

    public MaxAdWaterfallInfo getWaterfall() { return waterfall; }
}
