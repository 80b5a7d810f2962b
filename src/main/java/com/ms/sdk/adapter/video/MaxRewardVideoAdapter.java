/*
 * Wraps one AppLovin MAX rewarded ad for the mediation layer. load checks that MaxInitManager is
 * initialized and that an ad unit key is configured; it then creates the MaxRewardedAd, attaches
 * the event listener and a revenue listener, and starts loading. Load results go to the
 * LoadCallback saved by load, while display, click, close and reward events go to
 * mMsBaseAdListener. isReady needs both rewardedAd and mLoadedAd to be set. onAdHidden and
 * onAdDisplayFailed both call destroy, so each loaded ad serves a single show attempt and a new
 * load is needed afterwards.
 */
package com.ms.sdk.adapter.video;

import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ms.sdk.adapter.MaxBaseAdapter;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.openup.common.tool.LogHelper;

/**
 * Holds one MaxRewardedAd. A non-null mLoadedAd marks a completed load, and destroy() clears both
 * fields.
 */
public class MaxRewardVideoAdapter extends MaxBaseAdapter {
    // 视频广告对象
    private MaxRewardedAd rewardedAd = null;
    /**
     * Set only in onAdLoaded; together with rewardedAd it decides isReady.
     */
    private MaxAd mLoadedAd;
    private LoadCallback<String> mLoadCallback;

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }


    @Override
    public void load(LoadCallback<String> callback) {
        // Stored before the checks, so both the early error and later listener events reach the
        // same callback.
        mLoadCallback = callback;
        // When the manager is not initialized, this reports through onError with "not inited".
        if (!MaxInitManager.getInstance().isMgrInited()) {
            LogHelper.i("not inited " + getClass().getSimpleName());
            mLoadCallback.onError(mAffInfo == null ? "" : mAffInfo.getPrimaryKey(), "not inited");
            return;
        }
        // With no ad info, or with an empty ad unit key below, load returns without calling the
        // callback.
        if (null == mAffInfo) {
            return;
        }

        if (TextUtils.isEmpty(mAffInfo.mAffKey)) {
            LogHelper.w("config of inter has error,no affkey");
            return;
        }

        loadAd(mLoadCallback);
    }

    private void loadAd(LoadCallback<String> callback) {
        // loadStart runs before the try block, so it has already run even when creating the ad
        // throws.
        loadStart();
        // The catch covers any Throwable and turns it into onError.
        try {
            // 与所有其他Android SDK一样，您需要传入Max SDK对象的上下文。ad unit id。
            // 对于 Activity，请提供对自身的引用： MaxRewardedAd.getInstance( adUnitId, this );
            rewardedAd = MaxRewardedAd.getInstance(mAffInfo.mAffKey, MaxInitManager.mActRef.get());
            // Both listeners are attached before loadAd, so no load or revenue event is missed.
            rewardedAd.setListener(mAdListener);
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    generateShowInfo(ad);
                }
            });
            // 加载广告
            rewardedAd.loadAd();

        } catch (Throwable t) {
            if (callback != null) {
                callback.onError(mAffInfo.getPrimaryKey(), getAdType() + " load failed with throwable: " + t.getMessage());
            }
        }
    }

    /**
     * 广告是否已经 load 成功
     */
    @Override
    public boolean isReady() {
        return rewardedAd != null && mLoadedAd != null;
    }

    @Override
    public void show() {
        if (!isReady()) {
            return;
        }

        rewardedAd.showAd();
    }


    @Override
    public void destroy() {
        if (null != rewardedAd) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
        mLoadedAd = null;
        LogHelper.i(" destroy exec in" + getAdType() + " affinfo " + mAffInfo.mAffKey);
    }


    private MaxRewardedAdListener mAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Assigned before onLoaded, so isReady is already true inside that callback.
            mLoadedAd = ad;
            if (null != mLoadCallback) {
                mLoadCallback.onLoaded(mAffInfo.getPrimaryKey());
            }
            generateShowInfo(ad);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Dropping rewardedAd keeps isReady false until the next load creates a new instance.
            rewardedAd = null;
            if (null != mLoadCallback) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), getAdType() + "load failed with code: " + error.getCode());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // didShown is recorded before the open and impression callbacks; onAdHidden undoes it
            // with resetShown.
            didShown();
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdOpened();
                mMsBaseAdListener.onImpression(generateShowInfo(ad));
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Rewarded ad is hidden
            Log.d("TAG", getAdType() + "was hidden.");

            resetShown();

            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClosed();
            }
            // Releases the ad after closing, so show does nothing until another load completes.
            destroy();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdClicked();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A show failure is reported through the load callback rather than mMsBaseAdListener,
            // and then the ad is destroyed.
            if (null != mLoadCallback) {
                mLoadCallback.onError(mAffInfo.getPrimaryKey(), "show failed with code: " + error.getCode());
            }
            destroy();
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Rewarded ad was displayed and user should receive the reward

            if (mMsBaseAdListener != null) {
                mMsBaseAdListener.onAdRewarded();
            }
        }
    };


}
