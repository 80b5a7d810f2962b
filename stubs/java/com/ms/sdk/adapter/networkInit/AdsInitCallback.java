// Stand-in for the mediation host's init callback.
package com.ms.sdk.adapter.networkInit;

public interface AdsInitCallback {
    void onInitSuccess(String affName);
}
