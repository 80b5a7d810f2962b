// Stand-in for the mediation host's full-screen adapter base (the host loads this adapter by name).
package com.ms.sdk.adapter;

import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.common.MsAdType;

public abstract class MsBaseAdapter<T> {

    /** The ad unit the host configured for this adapter. */
    public static class AffInfo {
        public String mAffKey;
        private final String primaryKey;

        public AffInfo(String affKey, String primaryKey) {
            this.mAffKey = affKey;
            this.primaryKey = primaryKey;
        }

        public String getPrimaryKey() {
            return primaryKey;
        }
    }

    /** What the host hears of a shown ad. */
    public interface MsBaseAdListener {
        void onAdOpened();

        void onImpression(String showInfo);

        void onAdClosed();

        void onAdClicked();

        void onAdRewarded();
    }

    public AffInfo mAffInfo;
    public MsBaseAdListener mMsBaseAdListener;
    protected boolean mLoading;
    protected boolean mShown;

    public abstract String generateShowInfo(T ad);

    public abstract MsAdType getAdType();

    public abstract void load(LoadCallback<String> callback);

    public abstract boolean isReady();

    public abstract void show();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    public abstract void destroy();

    protected void loadStart() {
        mLoading = true;
    }

    protected void didShown() {
        mShown = true;
    }

    protected void resetShown() {
        mShown = false;
    }
}
