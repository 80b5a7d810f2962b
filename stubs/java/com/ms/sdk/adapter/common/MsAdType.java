// Stand-in for the mediation host's ad types.
package com.ms.sdk.adapter.common;

public enum MsAdType {
    BANNER, INTERSTITIAL, REWARDVIDEO
}
