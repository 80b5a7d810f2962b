// Stand-in for AppLovin MAX (an ad service): one network's answer in a waterfall.
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    private final long latencyMillis;
    private final Bundle credentials;
    private final MaxError error;

    MaxNetworkResponseInfo(long latencyMillis, Bundle credentials, MaxError error) {
        this.latencyMillis = latencyMillis;
        this.credentials = credentials;
        this.error = error;
    }

    public long getLatencyMillis() { return latencyMillis; }

    public Bundle getCredentials() { return credentials; }

    public MaxError getError() { return error; }
}
