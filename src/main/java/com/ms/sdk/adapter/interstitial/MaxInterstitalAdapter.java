/*
 * Wraps an AppLovin MAX interstitial. load first checks MaxInitManager initialization and the ad
 * config, then loadAd replaces any earlier MaxInterstitialAd with a new one tied to the shared
 * activity and mAdListener. Listener events set or clear the two fields that isReady checks. They
 * also send load results to the latest LoadCallback and show lifecycle events to
 * mMsBaseAdListener, with impression data built by generateShowInfo. show calls showAd only when
 * isReady holds, and destroy releases the instance.
 */
package com.ms.sdk.adapter.interstitial;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.openup.common.tool.LogHelper;

public class MaxInterstitalAdapter extends MaxBaseAdapter {

    private MaxInterstitialAd mInterstitialAd = null;
    private MaxAd mLoadedAd;
    /**
     * Stored at the start of every load, even when the init check then fails, so listener events
     * reach the latest caller.
     */
    private LoadCallback<String> mLoadCallback;

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    @Override
    public void load(LoadCallback<String> loadCallback) {
        this.mLoadCallback = loadCallback;
        // Before init, the callback gets onError with "not inited".
        if (!MaxInitManager.getInstance().isMgrInited()) {
            LogHelper.i("not inited " + getClass().getSimpleName());
            if (this.mLoadCallback != null) {
                mLoadCallback.onError(mAffInfo == null ? "" : mAffInfo.getPrimaryKey(), "not inited");
            }
            return;
        }

        // A missing config or empty key returns without calling the callback, so the caller gets
        // no result at all in these cases.
        if (mAffInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
            LogHelper.w("config of inter has error,no affkey");
            return;
        }
        loadAd(loadCallback);
    }


    /**
     * 预加载广告
     */
    private void loadAd(final LoadCallback<String> loadCallback) {
        Log.i("dev_text", "max inter loadAd: " + Thread.currentThread().getId());
        loadStart();
        // Cleared before the new request so isReady stays false until onAdLoaded.
        mLoadedAd = null;
        try {
            // The previous instance is destroyed before being replaced, so this adapter holds at
            // most one MAX instance.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            mInterstitialAd = new MaxInterstitialAd(mAffInfo.mAffKey, MaxInitManager.mActRef.get());
            mInterstitialAd.setListener(mAdListener);
            mInterstitialAd.loadAd();
        } catch (Throwable throwable) {
            if (loadCallback != null) {
                loadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " load failed with throwable: " + throwable.getMessage());
            }
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs both a live instance and a loaded ad. A new load, a failed load and a closed
        // ad each clear one of them.
        return mInterstitialAd != null && mLoadedAd != null;
    }

    private MaxAdListener mAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Setting this makes isReady true; onAdHidden or the next loadAd clears it again.
            mLoadedAd = ad;
            if (mLoadCallback != null) {
                mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            }

            generateShowInfo(ad);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            didShown();

            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdOpened();
                mMsBaseAdListener.onImpression(generateShowInfo(ad));
            }
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            // Clearing the loaded ad after close stops the same ad from being shown twice; a new
            // load is needed first.
            resetShown();
            mLoadedAd = null;

            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError error) {
            // On failure the instance is destroyed and nulled, so isReady stays false until loadAd
            // creates a new one.
            if (mInterstitialAd != null) {
                mInterstitialAd.destroy();
            }
            mInterstitialAd = null;
            if (mLoadCallback != null) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + " failed with code: " + error.getCode());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            // A display failure goes through the load callback with a "show failed" message, and
            // mLoadedAd is kept, so isReady still holds.
            if (mLoadCallback != null) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), "show failed with code: " + error.getCode());
            }
        }
    };

    @Override
    public void show() {
        // When not ready, show returns without any callback.
        if (!isReady()) {
            return;
        }

        mInterstitialAd.showAd();
    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    @Override
    public void destroy() {
        // After destroy, isReady is false; a later load still works because loadAd builds a fresh
        // instance.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
        mLoadedAd = null;
        LogHelper.i(" destroy exec in" + getAdType() + " affinfo " + mAffInfo.mAffKey);
    }
}
