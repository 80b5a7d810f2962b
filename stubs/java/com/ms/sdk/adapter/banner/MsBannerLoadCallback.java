// Stand-in for the mediation host's banner load callback.
package com.ms.sdk.adapter.banner;

public interface MsBannerLoadCallback {
    void onLoaded(String impressData);

    void onError(String message);
}
