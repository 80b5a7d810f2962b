// Stand-in for the mediation host's network init base: the host calls init() with its activity
// and the key from its back end, then loads adapters once onInitSuccess has come.
package com.ms.sdk.adapter.networkInit;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class MsAdInitManager {
    public static WeakReference<Activity> mActRef = new WeakReference<>(null);
    protected String maxSdkKey;
    private volatile boolean inited;

    public void init(Activity activity, String key, final AdsInitCallback callback) {
        mActRef = new WeakReference<>(activity);
        maxSdkKey = key;
        setGDPR(activity);
        setCCPA(activity);
        setCOPPA(activity);
        try {
            innerInit(activity, key, affName -> {
                inited = true;
                if (callback != null) {
                    callback.onInitSuccess(affName);
                }
            });
        } catch (Exception e) {
            inited = false;
        }
    }

    public boolean isMgrInited() {
        return inited;
    }

    protected abstract void innerInit(Activity activity, String key, AdsInitCallback adsInitCallback) throws Exception;

    public abstract String getNetWorkVersion();

    public abstract String getMediationVersion();

    public abstract void setGDPR(Context context);

    public abstract void setCCPA(Context context);

    public abstract void setCOPPA(Context context);

    public abstract String getAdapterVersion();

    public abstract String getAffName();
}
