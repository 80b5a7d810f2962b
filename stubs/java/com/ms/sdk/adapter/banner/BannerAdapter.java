// Stand-in for the mediation host's banner adapter base.
package com.ms.sdk.adapter.banner;

import android.view.View;

import com.ms.sdk.adapter.MsBaseAdapter;

public abstract class BannerAdapter {

    /** What the host hears of a banner once it shows. */
    public interface BannerListener {
        void onClicked();
    }

    public MsBaseAdapter.AffInfo mAffInfo;
    public BannerListener mBannerListener;
    protected long mLoadedTimestamp;
    protected boolean mLoading;

    public abstract View getAdView();

    public abstract void load(MsBannerLoadCallback callback);

    public abstract String getType();

    public abstract void destroy();

    protected void startLoading() {
        mLoading = true;
    }
}
