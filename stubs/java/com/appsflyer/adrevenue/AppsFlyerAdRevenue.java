// Stand-in for AppsFlyer's ad revenue connector (an attribution service): once initialized it
// hands each revenue to AppsFlyerLib, where a run can read it back.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAdRevenue {
    private static AppsFlyerAdRevenue instance;

    private AppsFlyerAdRevenue() {
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<String, String> additionalParameters) {
        if (instance == null) {
            throw new IllegalStateException("AppsFlyerAdRevenue is not initialized");
        }
        com.appsflyer.MediationNetwork network;
        switch (mediationNetwork) {
            case applovinmax: network = com.appsflyer.MediationNetwork.APPLOVIN_MAX; break;
            case googleadmob: network = com.appsflyer.MediationNetwork.GOOGLE_ADMOB; break;
            case ironsource: network = com.appsflyer.MediationNetwork.IRONSOURCE; break;
            default: network = com.appsflyer.MediationNetwork.CUSTOM_MEDIATION;
        }
        AppsFlyerLib.getInstance().logAdRevenue(new AFAdRevenueData(monetizationNetwork, network, currency.getCurrencyCode(), revenue),
                new HashMap<String, Object>(additionalParameters));
    }

    public static class Builder {
        /**
         * This stub ignores the application, which the real builder keeps for the connector it
         * builds.
         */
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
