/*
 * Drives the account SDK through AASdk against the server: initialization, silent guest login and
 * its replay after a restart, email registration and login, refusal of another product's reply,
 * account deletion, and password hashing. SDK callbacks arrive as strings in AccountTestSupport,
 * and presenter results arrive in presenterResults; both are read in order and removed as they are
 * read. Each test first calls restart(), so the users are read again from the preferences.
 */
package com.fenbenix.sdk.account;

import static com.zaltavik.analysis.StubServer.get;
import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenbenix.sdk.account.activity.AccountLoginInterface;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginPresenterImpl;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Init, silent login, email register and login, getters and delete, through AASdk. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * Receives token, ggid and delete callbacks as strings such as "ggid:1:<ggid>".
     */
    private final AccountTestSupport app = new AccountTestSupport();
    /**
     * Holds "ok:<logined mode>" or "fail:<error code>" from the presenter, oldest first.
     */
    private final List<String> presenterResults = new CopyOnWriteArrayList<>();
    private Activity activity;
    private String email;

    private final LoginPresenterImpl presenter = new LoginPresenterImpl(new AccountLoginInterface() {
        public void onUserLoginSuccessed(LoginUser user) { presenterResults.add("ok:" + user.getLoginedMode()); }
        public void onUserLoginFailed(int code) { presenterResults.add("fail:" + code); }
    });

    @Before
    public void initSdk() throws Exception {
        // Drops the users kept in memory by an earlier test, so the state comes only from the
        // preferences.
        AccountTestSupport.restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AASdk.initSdk(activity, "p-account");
        AASdk.setAAUTokenCallback(app);
        AASdk.setAAUGgidCallback(app);
        // A unique address keeps registrations from colliding with accounts left on the server by
        // earlier runs.
        email = "player" + System.nanoTime() + "@mail.example";
    }

    /**
     * Waits for a result and removes the oldest, so successive calls match successive presenter
     * actions.
     */
    private String presenterResult() throws Exception {
        waitFor(() -> !presenterResults.isEmpty());
        return presenterResults.remove(0);
    }

    @Test
    public void initKeepsTheProductId() {
        // An empty product id leaves the one set in initSdk in place.
        AASdk.initSdk(activity, "");
        assertEquals("p-account", LoginCenter.getProductId());
    }

    @Test
    public void silentLoginRegistersThenLogsTheGuestInAgain() throws Exception {
        AASdk.unAwareLogin(activity);
        // The silent login reports mode 1; stripping the prefix leaves the guest's ggid.
        String ggid = app.next("ggid:1:").substring("ggid:1:".length());
        assertTrue(app.next("token:1:").length() > "token:1:".length());
        assertEquals(ggid, AASdk.getLoginedGGid());
        // After the restart, the second silent login must log the same guest in again, which the
        // guest login request carrying that ggid confirms.
        AccountTestSupport.restart();
        AASdk.unAwareLogin(activity);
        assertEquals("ggid:1:" + ggid, app.next("ggid:"));
        assertTrue(get("/_stub/requests").contains("/api/v1/guest/login?ggid=" + ggid));
        // A guest-only login leaves no Facebook or Google token.
        assertNull(AASdk.getFacebookLoginedToken());
        assertNull(AASdk.getGoogleLoginedToken());
    }

    @Test
    public void emailRegisterBindsTheGuestAndTheLoginIsReplayed() throws Exception {
        AASdk.unAwareLogin(activity);
        String ggid = app.next("ggid:1:").substring("ggid:1:".length());
        // Passwords travel as MD5 text, and the same form is used for registration and login.
        String password = Md5Utils.textOfMd5("secret1");
        // Registering while a guest is logged in binds the email to that guest: the mode becomes 2
        // and the ggid stays the same.
        presenter.accountRegistOrBind(email, password, password);
        assertEquals("ok:2", presenterResult());
        assertEquals(ggid, AASdk.getLoginedGGid());
        assertEquals(email, LoginUserManager.getHistoryUsers().get(0));

        presenter.accountLogin(email, Md5Utils.textOfMd5("wrong1"));
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_WROGN_PASSWORD, presenterResult());
        presenter.accountLogin("nobody@mail.example", password);
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_RESPONSE_USER_NOT_EXIST, presenterResult());
        presenter.accountLogin(email, password);
        assertEquals("ok:2", presenterResult());

        // After a restart, the silent login replays the email login, reporting mode 2 with the
        // guest's ggid.
        AccountTestSupport.restart();
        AASdk.unAwareLogin(activity);
        assertEquals("ggid:2:" + ggid, app.next("ggid:"));
        // Only the newest history entry is checked, since earlier entries may remain from other
        // tests.
        assertEquals(List.of(email), LoginUserManager.getHistoryUsers().subList(0, 1));
    }

    @Test
    public void aReplyForAnotherProductIsRefused() throws Exception {
        String password = Md5Utils.textOfMd5("secret2");
        presenter.accountRegistOrBind(email, password, password);
        assertEquals("ok:2", presenterResult());
        // The account was registered under p-account; after switching the product, the login reply
        // must be refused.
        AASdk.initSdk(activity, "p-other");
        presenter.accountLogin(email, password);
        assertEquals("fail:" + AASErrors.AAS_LOGIN_ERROR_RESPONSE_MISMATCH_PRODUCT_ID, presenterResult());
    }

    @Test
    public void deleteAccountClearsTheUsers() throws Exception {
        // With no activity, deletion fails through the callback passed here, with code -1, before
        // any delete callback has been registered.
        AASdk.notifySDKDeletedAccount(null, app);
        assertEquals("deleteFail:-1", app.next("delete"));
        AASdk.unAwareLogin(activity);
        String ggid = app.next("ggid:1:").substring("ggid:1:".length());
        AASdk.registerDeleteAccountCallback(app);
        AASdk.notifySDKDeletedAccount(activity, app);
        assertEquals("deleted:" + ggid, app.next("delete"));
        assertNull(AASdk.getLoginedGGid());
        // After a restart no user comes back from the preferences, so deletion also cleared the
        // stored users.
        AccountTestSupport.restart();
        assertNull(LoginUserManager.getCurrentActiveLoginUser());
    }

    @Test
    public void passwordHashIsTheMd5OfItsUtf8Bytes() throws Exception {
        // The reference is the JDK's MD5 of the UTF-8 bytes, written as lowercase hex; the
        // non-ASCII text would give a different digest under any other encoding.
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest("密码é1".getBytes("UTF-8"));
        assertEquals(java.util.HexFormat.of().formatHex(digest), Md5Utils.textOfMd5("密码é1"));
    }
}
