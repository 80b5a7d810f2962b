// Stand-in for AppsFlyer (an attribution service): mediation networks.
package com.appsflyer;

public enum MediationNetwork {
    APPLOVIN_MAX, GOOGLE_ADMOB, IRONSOURCE, CUSTOM_MEDIATION
}
