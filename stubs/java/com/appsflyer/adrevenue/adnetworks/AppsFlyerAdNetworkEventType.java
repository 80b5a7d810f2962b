// Stand-in for AppsFlyer's ad revenue connector (an attribution service): ad event types.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdNetworkEventType {
    BANNER, INTERSTITIAL, REWARDED
}
