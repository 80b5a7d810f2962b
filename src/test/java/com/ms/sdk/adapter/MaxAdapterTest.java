/*
 * Drives the Max ad adapters, MaxInitManager and the AppsFlyer revenue helper under Robolectric
 * and checks what reaches their callbacks. Every callback the tests install appends a tagged
 * string to events, and assertions read that list by index, so the order in which callbacks fire
 * is part of what is checked. initAsHost runs before each test: it clears the manifest key, denies
 * GDPR and CCPA, initializes with "host-key" and idles the main looper, which puts "init:max" at
 * index 0. After each load or init the tests call idle() so that callbacks posted to the main
 * looper have run before anything is read.
 */
package com.ms.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.ms.sdk.adapter.banner.MaxBannerAdapter;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.callback.LoadCallback;
import com.ms.sdk.adapter.interstitial.MaxInterstitalAdapter;
import com.ms.sdk.adapter.networkInit.MaxInitManager;
import com.ms.sdk.adapter.video.MaxRewardVideoAdapter;
import com.ms.sdk.appsFlyer.AFAdRevenueUtil;
import com.ms.sdk.logAdRevData;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaxAdapterTest {
    /**
     * Ad unit used where loads are expected to succeed; the failing cases use "bad-unit" and
     * "not-a-unit" instead.
     */
    private static final String UNIT = "0123456789abcdef";
    private Activity activity;
    /**
     * JUnit builds a new test instance per test method, so this list starts empty for each test
     * and holds only that test's events.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void initAsHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty metadata bundle means there is no applovin.sdk.key entry, so init has to use
        // the key passed to it, as initTakesHostKeyAndPrivacy expects.
        setManifestKey(null);
        // Both privacy switches start denied; the first test expects this to show up as no user
        // consent and do-not-sell set.
        PrivacyManager.setPrivacyInfo(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        PrivacyManager.setPrivacyInfo(activity, AccessPrivacyNameEnum.CCPA, AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied);
        MaxInitManager.getInstance().init(activity, "host-key", name -> events.add("init:" + name));
        idle();
    }

    /**
     * Replaces the application metaData seen through the package manager, which is where
     * initPrefersManifestKey expects init to find applovin.sdk.key; a null key leaves the bundle
     * empty.
     */
    private void setManifestKey(String key) {
        Bundle metaData = new Bundle();
        if (key != null) metaData.putString("applovin.sdk.key", key);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets up an adapter the way a host would: the second AffInfo value is "pk-" plus the unit,
     * and that value, not the unit, is the key the load callbacks report, e.g.
     * "loaded:pk-0123456789abcdef".
     */
    private <T extends MsBaseAdapter<?>> T asHost(T adapter, String unit) {
        adapter.mAffInfo = new MsBaseAdapter.AffInfo(unit, "pk-" + unit);
        adapter.mMsBaseAdListener = new MsBaseAdapter.MsBaseAdListener() {
            public void onAdOpened() { events.add("opened"); }
            public void onImpression(String info) { events.add("impression:" + info); }
            public void onAdClosed() { events.add("closed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdRewarded() { events.add("rewarded"); }
        };
        return adapter;
    }

    /**
     * Load results become "loaded:<key>" or "error:<key>:<message>", so one string comparison
     * checks both the key and the message.
     */
    private LoadCallback<String> loadCallback() {
        return new LoadCallback<String>() {
            public void onLoaded(String key) { events.add("loaded:" + key); }
            public void onError(String key, String message) { events.add("error:" + key + ":" + message); }
        };
    }

    @Test
    public void initTakesHostKeyAndPrivacy() {
        assertEquals("init:max", events.get(0));
        assertTrue(MaxInitManager.getInstance().isMgrInited());
        assertEquals("host-key", AppLovinSdk.getInstance(activity).getSdkKey());
        assertEquals("max", AppLovinSdk.getInstance(activity).getMediationProvider());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        assertEquals(AppLovinSdk.VERSION, MaxInitManager.getInstance().getNetWorkVersion());
        assertEquals("13.1.0.0", MaxInitManager.getInstance().getAdapterVersion());
    }

    @Test
    public void initPrefersManifestKey() {
        setManifestKey("manifest-key");
        PrivacyManager.setPrivacyInfo(activity, AccessPrivacyNameEnum.GDPR, AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted);
        // Second init on the same manager: the test expects its listener to fire again, the
        // manifest key to win over "host-key", and the newly accepted GDPR status to become user
        // consent.
        MaxInitManager.getInstance().init(activity, "host-key", name -> events.add("again:" + name));
        idle();
        assertEquals("again:max", events.get(events.size() - 1));
        assertEquals("manifest-key", AppLovinSdk.getInstance(activity).getSdkKey());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void bannerLoadsShowsAndClicks() {
        MaxBannerAdapter banner = new MaxBannerAdapter();
        banner.mAffInfo = new MsBaseAdapter.AffInfo(UNIT, "pk");
        banner.mBannerListener = () -> events.add("banner-clicked");
        MsBannerLoadCallback callback = new MsBannerLoadCallback() {
            public void onLoaded(String data) { events.add("banner:" + data); }
            public void onError(String message) { events.add("banner-error:" + message); }
        };
        banner.load(callback);
        idle();
        // Index 1 follows "init:max"; the banner reports its data as a JSON string, so only the
        // AdUnitId pair is matched.
        assertTrue(events.get(1).contains("\"AdUnitId\":\"" + UNIT + "\""));
        banner.getAdView().performClick();
        assertEquals("banner-clicked", events.get(2));
        banner.load(callback);
        idle();
        assertTrue(events.get(3).contains("\"AdUnitId\":\"" + UNIT + "\""));
        banner.destroy();

        MaxBannerAdapter failing = new MaxBannerAdapter();
        failing.mAffInfo = new MsBaseAdapter.AffInfo("bad-unit", "pk");
        failing.load(callback);
        idle();
        // The failing unit reaches onError rather than onLoaded, and the expected message keeps
        // its double space.
        assertEquals("banner-error:BANNER  load failed : 204", events.get(4));
    }

    @Test
    public void interstitialLoadsShowsAndReportsImpression() throws Exception {
        MaxInterstitalAdapter inter = asHost(new MaxInterstitalAdapter(), UNIT);
        // Showing before any load must add nothing: the size check right after still sees only the
        // init event.
        inter.show();
        assertEquals(1, events.size());
        inter.load(loadCallback());
        idle();
        assertEquals("loaded:pk-" + UNIT, events.get(1));
        assertTrue(inter.isReady());
        inter.show();
        assertEquals("opened", events.get(2));
        // The impression arrives as "impression:" followed by a JSON object; AdFromat is the key
        // as the adapter spells it.
        JSONObject impression = new JSONObject(events.get(3).substring("impression:".length()));
        assertEquals(0.005, impression.getDouble("Revenue"), 1e-9);
        assertEquals("AppLovin", impression.getString("NetworkName"));
        assertEquals(UNIT, impression.getString("AdUnitId"));
        assertEquals("INTER", impression.getString("AdFromat"));
        // A new load clears readiness at once and only restores it after the looper delivers the
        // load result.
        inter.load(loadCallback());
        assertFalse(inter.isReady());
        idle();
        assertTrue(inter.isReady());
        inter.destroy();
    }

    @Test
    public void interstitialLoadFailureReachesOnError() {
        MaxInterstitalAdapter inter = asHost(new MaxInterstitalAdapter(), "not-a-unit");
        inter.load(loadCallback());
        idle();
        assertEquals("error:pk-not-a-unit:INTERSTITIAL failed with code: 204", events.get(1));
        assertFalse(inter.isReady());
    }

    @Test
    public void rewardedVideoRewardsBeforeClose() {
        MaxRewardVideoAdapter video = asHost(new MaxRewardVideoAdapter(), "fedcba9876543210");
        video.load(loadCallback());
        idle();
        video.show();
        // The test triggers click and close on the MaxRewardedAd for the same unit and activity,
        // and expects the adapter's listener to see both.
        com.applovin.mediation.ads.MaxRewardedAd.getInstance("fedcba9876543210", activity).click();
        com.applovin.mediation.ads.MaxRewardedAd.getInstance("fedcba9876543210", activity).close();
        // The last three events must show the reward reported after the click and before the
        // close; "opened" can sit anywhere earlier.
        List<String> tail = events.subList(events.size() - 3, events.size());
        assertEquals(List.of("clicked", "rewarded", "closed"), tail);
        assertTrue(events.contains("opened"));
    }

    @Test
    public void adRevenueGoesToAppsFlyerByPresentConnector() {
        AFAdRevenueUtil util = new AFAdRevenueUtil();
        assertTrue(util.isExistAFRev());
        assertTrue(util.isExistAFRev15());
        util.InitAFRevenue(activity);
        // Revenues logged earlier are counted first, so the two new entries are found at before
        // and before + 1.
        int before = AppsFlyerLib.getInstance().getLoggedAdRevenues().size();
        // Mediation "max" is expected to map to APPLOVIN_MAX through putAdAFRevenue, and "admob"
        // to GOOGLE_ADMOB through putAdAFRevenue15, while ad type and revenue pass through
        // unchanged.
        util.putAdAFRevenue(new logAdRevData("max", "AppLovin", "INTERSTITIAL", UNIT, "home", "US", "r1", 0.25));
        util.putAdAFRevenue15(new logAdRevData("admob", "AdMob", "REWARDVIDEO", UNIT, "home", "US", "r2", 0.5));
        List<Map<String, Object>> logged = AppsFlyerLib.getInstance().getLoggedAdRevenues();
        assertEquals(before + 2, logged.size());
        Map<String, Object> first = logged.get(before);
        assertEquals("APPLOVIN_MAX", first.get("mediation_network"));
        assertEquals("INTERSTITIAL", first.get("ad_type"));
        assertEquals(0.25, (Double) first.get("revenue"), 1e-9);
        Map<String, Object> second = logged.get(before + 1);
        assertEquals("GOOGLE_ADMOB", second.get("mediation_network"));
        assertEquals("REWARDVIDEO", second.get("ad_type"));
    }
}
