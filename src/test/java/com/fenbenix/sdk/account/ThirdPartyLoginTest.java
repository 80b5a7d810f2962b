/*
 * Exercises the Facebook, Google and Twitter delegates made by ThirdSdkFactory: login, binding to
 * a guest, unbinding, and the failure codes for cancelled, missing or already-bound accounts.
 * Facebook and Twitter sign-in is completed by answering the activity the delegate started, while
 * Google reads accounts from the device AccountManager. Results go into a single list read oldest
 * first, and ggid events go through AccountTestSupport. Each test starts from restart() with the
 * provider settings placed in the app's meta-data before initSdk.
 */
package com.fenbenix.sdk.account;

import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.business.NoAwareLoginMgr;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.third.ThirdLoginSdkDelegate;
import com.fenbenix.sdk.account.third.ThirdSdkFactory;
import com.fenbenix.sdk.account.third.ThirdSdkLoginCallback;
import com.fenbenix.sdk.account.third.ThirdSdkUnbindCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Facebook, Google and Twitter: login, bind to a guest, unbind, and their failure paths. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Receives ggid and token callbacks from the SDK, such as silent-login results.
     */
    private final AccountTestSupport app = new AccountTestSupport();
    /**
     * Login results ("ok:<mode>:<ggid>", "fail:<reason>") and unbind results share this list in
     * call order.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * A per-run suffix keeps the third-party user ids unbound by accounts left on the server by
     * earlier runs.
     */
    private final String run = String.valueOf(System.nanoTime());

    private final ThirdSdkLoginCallback loginCallback = new ThirdSdkLoginCallback() {
        public void onLoginStart() { }
        public void onLoginSuccess(LoginUser user) { results.add("ok:" + user.getLoginedMode() + ":" + user.ggid); }
        public void onLoginFailed(int reason) { results.add("fail:" + reason); }
    };

    private final ThirdSdkUnbindCallback unbindCallback = new ThirdSdkUnbindCallback() {
        public void onSuccess(String result) { results.add("unbound"); }
        public void onFail(Throwable t, int code) { results.add("unbindFail:" + code); }
    };

    @Before
    public void init() throws Exception {
        AccountTestSupport.restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Puts the provider settings into the meta-data the package manager returns for this app,
        // so they are present when initSdk runs.
        Bundle metaData = new Bundle();
        metaData.putString("com.facebook.sdk.ApplicationId", "fb-app-1");
        metaData.putString("com.google.android.gms.credentials.web_client_id", "web-client-1");
        metaData.putString("com.twitter.sdk.android.CONSUMER_KEY", "tw-key");
        metaData.putString("com.twitter.sdk.android.CONSUMER_SECRET", "tw-secret");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        AASdk.initSdk(activity, "p-third");
        AASdk.setAAUGgidCallback(app);
        AASdk.setAAUTokenCallback(app);
    }

    /**
     * Waits for a result and removes the oldest, so each call matches the next login, bind or
     * unbind.
     */
    private String result() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Logs a guest in silently and returns the ggid of its mode-1 event.
     */
    private String guestLogin() throws Exception {
        AASdk.unAwareLogin(activity);
        return app.next("ggid:1:").substring("ggid:1:".length());
    }

    /** The person on the sign-in screen the SDK opened answers it. */
    private void answer(ThirdLoginSdkDelegate sdk, int resultCode, Intent data) {
        // Takes the next activity started for a result and feeds its request code back with the
        // given reply, so login or bind must have started one first.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        sdk.onActivityResult(started.requestCode, resultCode, data);
    }

    @Test
    public void facebookLoginBindAndUnbind() throws Exception {
        // The delegate made for 3 reports its logins with mode 3.
        ThirdLoginSdkDelegate facebook = ThirdSdkFactory.newThirdSdkLoginDeleage(3);
        facebook.login(activity, loginCallback);
        // The first login with this Facebook user creates an account of its own, whose ggid is
        // recorded in the result.
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("user_id", "fa" + run));
        String facebookGuest = result();
        assertTrue(facebookGuest, facebookGuest.startsWith("ok:3:"));
        assertNotNull(AASdk.getFacebookLoginedToken());

        // Clears the account users and logs a plain guest in, so the bind below attaches to that
        // guest.
        LoginUserManager.clearAccountUsers();
        String guest = guestLogin();
        facebook.bind(activity, loginCallback);
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb" + run));
        // A bind reports mode 1 together with the guest's ggid.
        assertEquals("ok:1:" + guest, result());
        assertNotNull(LoginUserManager.getCurrentActiveLoginUser().findAccountByMode(3));
        // The "fa" user already belongs to the account created by the first login, so binding it
        // to the guest must fail.
        facebook.bind(activity, loginCallback);
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra("user_id", "fa" + run));
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_ACCESS_TOKEN_BOUNDED_OTHER_GGID, result());
        facebook.unbind(activity, unbindCallback);
        assertEquals("unbound", result());
        // A second unbind finds nothing bound and fails.
        facebook.unbind(activity, unbindCallback);
        assertEquals("unbindFail:" + AASErrors.AAS_LOGIN_ERROR_GGID_NOT_BOUNDED_THIRD_SDK, result());
        assertNull(AASdk.getFacebookLoginedToken());

        // Cancelling the sign-in screen gives the Facebook cancel code.
        facebook.login(activity, loginCallback);
        answer(facebook, Activity.RESULT_CANCELED, null);
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_FACEBOOK_LOGIN_CANCEL, result());
    }

    @Test
    public void googleLoginBindAndUnbind() throws Exception {
        ThirdLoginSdkDelegate google = ThirdSdkFactory.newThirdSdkLoginDeleage(4);
        google.login(activity, loginCallback);
        // With no Google account on the device, login fails with the generic third-party code.
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION, result());

        // Google sign-in takes this device account without a started screen, so answer() is not
        // called.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("ga" + run + "@gmail.example", "com.google"));
        google.login(activity, loginCallback);
        assertTrue(result().startsWith("ok:4:"));
        assertNotNull(AASdk.getGoogleLoginedToken());

        LoginUserManager.clearAccountUsers();
        String guest = guestLogin();
        google.bind(activity, loginCallback);
        // The "ga" account already has its own ggid from the login above, so binding it to the
        // guest fails.
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_GOOGLE_HAS_BIND_OTHER_GGID, result());
        // A fresh "gb" account replaces it, so the next bind can succeed.
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("gb" + run + "@gmail.example", "com.google"));
        google.bind(activity, loginCallback);
        assertEquals("ok:1:" + guest, result());
        google.unbind(activity, unbindCallback);
        assertEquals("unbound", result());
        google.unbind(activity, unbindCallback);
        assertEquals("unbindFail:" + AASErrors.AAS_LOGIN_ERROR_GGID_HAS_NOT_BIND_GOOGLE, result());
    }

    @Test
    public void twitterLoginBindAndUnbind() throws Exception {
        // The delegate made for 6 reports its logins with mode 6, and its sign-in reply carries a
        // screen_name.
        ThirdLoginSdkDelegate twitter = ThirdSdkFactory.newThirdSdkLoginDeleage(6);
        twitter.login(activity, loginCallback);
        answer(twitter, Activity.RESULT_OK, new Intent().putExtra("screen_name", "ta" + run));
        String twitterUser = result();
        assertTrue(twitterUser.startsWith("ok:6:"));

        // The next start replays the Twitter login; the app hands the sign-in result on.
        AccountTestSupport.restart();
        // The replayed login starts the sign-in screen again, and its reply goes to
        // NoAwareLoginMgr instead of the delegate.
        AASdk.unAwareLogin(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        NoAwareLoginMgr.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("screen_name", "ta" + run));
        // The replay must report mode 6 with the same ggid as the first Twitter login.
        assertEquals("ggid:6:" + twitterUser.substring("ok:6:".length()), app.next("ggid:"));

        LoginUserManager.clearAccountUsers();
        String guest = guestLogin();
        twitter.bind(activity, loginCallback);
        answer(twitter, Activity.RESULT_OK, new Intent().putExtra("screen_name", "tb" + run));
        assertEquals("ok:1:" + guest, result());
        twitter.unbind(activity, unbindCallback);
        assertEquals("unbound", result());

        // A cancelled Twitter bind reports the generic third-party code rather than a cancel code.
        twitter.bind(activity, loginCallback);
        answer(twitter, Activity.RESULT_CANCELED, null);
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION, result());
    }
}
