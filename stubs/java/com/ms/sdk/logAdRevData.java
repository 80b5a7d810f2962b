// Stand-in for the mediation host's ad revenue record, handed to the AppsFlyer revenue util.
package com.ms.sdk;

public class logAdRevData {
    private final String innerMDName;
    private final String adNetwork;
    private final String adType;
    private final String unitId;
    private final String placement;
    private final String country;
    private final String uuid;
    private final double revenue;

    public logAdRevData(String innerMDName, String adNetwork, String adType, String unitId, String placement,
                        String country, String uuid, double revenue) {
        this.innerMDName = innerMDName;
        this.adNetwork = adNetwork;
        this.adType = adType;
        this.unitId = unitId;
        this.placement = placement;
        this.country = country;
        this.uuid = uuid;
        this.revenue = revenue;
    }

    public String getInnerMDName() { return innerMDName; }

    public String getAdNetwork() { return adNetwork; }

    public String getAdType() { return adType; }

    /** The host's ad type in AppsFlyer's terms: "1" interstitial, "2" rewarded, "" other. */
    public String getAdTypeAF(String type) {
        if ("INTERSTITIAL".equals(type)) return "1";
        if ("REWARDVIDEO".equals(type)) return "2";
        return "";
    }

    public String getUnitId() { return unitId; }

    public String getPlacement() { return placement; }

    public String getCountry() { return country; }

    public String getUuid() { return uuid; }

    public double getRevenue() { return revenue; }
}
