// Stand-in for AppsFlyer (an attribution service): keeps each ad revenue it is given, with its
// parameters, so that a run can read them back.
package com.appsflyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final List<Map<String, Object>> revenues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void logAdRevenue(AFAdRevenueData data, Map<String, Object> additionalParameters) {
        Map<String, Object> entry = new HashMap<>(additionalParameters);
        entry.put("monetization_network", data.getMonetizationNetwork());
        entry.put("mediation_network", data.getMediationNetwork().name());
        entry.put("currency", data.getCurrencyIso4217Code());
        entry.put("revenue", data.getRevenue());
        revenues.add(entry);
    }

    public synchronized List<Map<String, Object>> getLoggedAdRevenues() {
        return new ArrayList<>(revenues);
    }
}
