// Stand-in for AppsFlyer's ad revenue connector (an attribution service): mediation networks.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax, googleadmob, ironsource, customMediation
}
