// Stand-in for AppLovin MAX (an ad service): the networks asked for an ad.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> responses;

    MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> responses) {
        this.responses = responses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return responses;
    }
}
