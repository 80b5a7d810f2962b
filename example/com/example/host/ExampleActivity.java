/*
 * Shows an app driving the SDK's entry points from onCreate and printing each answer. onCreate
 * sets an empty FrameLayout as content and then starts three flows. Analytics init's success
 * callback logs events, asks for A/B data, logs in a guest and starts the Unity bridge. The
 * account SDK gets its callbacks before its silent login. The MAX network init calls loadAds,
 * which loads a banner into the layout and, through hostAdapter, an interstitial and a rewarded
 * video that show as soon as they load.
 */
package com.example.host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenbenix.sdk.account.AASGgidCallback;
import com.fenbenix.sdk.account.AASdk;
import com.ms.sdk.adapter.MsBaseAdapter;
import com.ms.sdk.adapter.banner.MaxBannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.interstitial.MaxInterstitalAdapter;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.video.MaxRewardVideoAdapter;
import com.unity3d.player.UnityPlayer;
import com.zaltavik.account.ALYLogin;
import com.zaltavik.analysis.basicdata.abtest.UserAbTestDataListener;
import com.zaltavik.ext.ALYLoginOuterListener;
import com.zaltavik.sdk.ALYAnalysis;
import com.zaltavik.unity.UPTraceProxy;

import java.util.Collections;

/** An app's activity that uses the SDK's public entry points and prints what each gave back. */
public class ExampleActivity extends Activity {
    /**
     * Every line the example prints goes through here, so a run's own output can be picked out by
     * its prefix: print("x") writes "[example] x" to standard output.
     */
    static void print(String what) {
        System.out.println("[example] " + what);
    }

    /**
     * Set as the content view in onCreate; the banner's view is added to it only once the banner
     * has loaded.
     */
    private FrameLayout root;
    /** A Unity game's activity holds its player; UPTraceProxy finds it. */
    UnityPlayer mUnityPlayer = new UnityPlayer();
    MaxInterstitalAdapter interstitial;
    MaxRewardVideoAdapter video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        // Analytics: init with the app key, then events.
        ALYAnalysis.init(this, "10001", "example-account", new ALYAnalysis.TasdkinitializdListener() {
            public void onSuccess(String userId) {
                print("analytics init: user id " + userId);
                // These steps run only inside init's success callback, so nothing is logged or
                // asked for when init fails; the two calls show a single value and a map given as
                // the event's value.
                ALYAnalysis.log("example_started", "yes");
                ALYAnalysis.log("example_level", Collections.singletonMap("level", "1"));
                ALYAnalysis.getUserABTestData("example-player", new UserAbTestDataListener() {
                    public void onSuccess(String data) { print("A/B data: " + data); }
                    public void onFail(String error) { print("A/B data failed: " + error); }
                });
                // The listener is registered before guestLogin, so the trace that login sends is
                // reported here.
                ALYLogin.setLoginListener(new ALYLoginOuterListener() {
                    public void onSuccess(String key) { print("login trace sent: " + key); }
                    public void onFail(String key, String error) { print("login trace failed: " + key + " " + error); }
                });
                ALYLogin.guestLogin("example-player");
                // A Unity game calls the bridge; its answers come back through UnitySendMessage.
                UnityPlayer.currentActivity = ExampleActivity.this;
                // The first two arguments are the game object and method that answers go to; the
                // next two repeat the app key and account given to ALYAnalysis.init.
                UPTraceProxy.initTrace("GameManager", "OnSdkMessage", "10001", "example-account", 0);
                UPTraceProxy.logKey("unity_event");
                UPTraceProxy.getABTestData("unity-player");
            }

            public void onFail(String error) {
                print("analytics init failed: " + error);
            }
        });
        // Account: init, then the silent login (a guest on the first run).
        AASdk.initSdk(this, "example-product");
        AASdk.setAAUTokenCallback(new com.fenbenix.sdk.account.AASTokenCallback() {
            public void onUserTokenLoginSuccess(String token, int mode) { print("account token (mode " + mode + "): " + token); }
            public void onUserTokenLoginFailed(int code, String message) { print("account login failed: " + code + " " + message); }
        });
        AASdk.setAAUGgidCallback(new AASGgidCallback() {
            public void onGameGuestIdLoginSuccess(String ggid, int mode) { print("account ggid (mode " + mode + "): " + ggid); }
            // The ggid failure handler is empty, so only token login failures get printed.
            public void onGameGuestIdLoginFailed(int code, String message) { }
        });
        AASdk.setAASCloseUserCenterCallBack(() -> print("user center closed"));
        // Every account callback above is registered before this call, so the silent login's
        // results reach them.
        AASdk.unAwareLogin(this);
        // The mediation host starts the MAX adapter with the key from its back end.
        MaxInitManager.getInstance().init(this, "example-sdk-key", name -> {
            print("ads init: " + name + ", MAX " + MaxInitManager.getInstance().getNetWorkVersion());
            loadAds();
        });
    }

    private void loadAds() {
        MaxBannerAdapter banner = new MaxBannerAdapter();
        banner.mAffInfo = new MsBaseAdapter.AffInfo("0123456789abcdef", "banner-1");
        banner.mBannerListener = () -> print("banner clicked");
        banner.load(new MsBannerLoadCallback() {
            public void onLoaded(String impressData) {
                // The banner view joins the layout only on a successful load; the impression data
                // is quoted so an empty value shows as ''.
                root.addView(banner.getAdView());
                print("banner loaded: '" + impressData + "'");
            }

            public void onError(String message) {
                print("banner error: " + message);
            }
        });
        interstitial = hostAdapter(new MaxInterstitalAdapter(), "1111222233334444", "inter-1");
        video = hostAdapter(new MaxRewardVideoAdapter(), "5555666677778888", "video-1");
    }

    /**
     * Sets the unit id, key and a listener that prints each ad event under primaryKey before
     * loading, so events raised by show are reported. A load success prints readiness and shows
     * the ad at once, while a failure only prints. The adapter is returned while its load may
     * still be running.
     */
    private <T extends MsBaseAdapter<?>> T hostAdapter(T adapter, String unit, String primaryKey) {
        adapter.mAffInfo = new MsBaseAdapter.AffInfo(unit, primaryKey);
        adapter.mMsBaseAdListener = new MsBaseAdapter.MsBaseAdListener() {
            public void onAdOpened() { print(primaryKey + " opened"); }
            public void onImpression(String info) { print(primaryKey + " impression " + info); }
            public void onAdClosed() { print(primaryKey + " closed"); }
            public void onAdClicked() { print(primaryKey + " clicked"); }
            public void onAdRewarded() { print(primaryKey + " rewarded"); }
        };
        adapter.load(new LoadCallback<String>() {
            public void onLoaded(String key) {
                print(key + " loaded, ready=" + adapter.isReady());
                adapter.show();
            }

            public void onError(String key, String message) {
                print(key + " error: " + message);
            }
        });
        return adapter;
    }
}
