/*
 * Opens each user-center screen the way the SDK opens it, then drives it by typing into fields and
 * clicking views: input checks, registration, account switching and history, password lookup,
 * changing the email, deletion and the protocol page. started and startedFrom take the next intent
 * the SDK started and build the named activity from it, so each screen is checked in the order the
 * previous one opened it. Most flows start from registerThroughTheUserCenter, which leaves a newly
 * registered account logged in.
 */
package com.fenbenix.sdk.account;

import static com.zaltavik.analysis.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbenix.sdk.account.activity.AASDeleteAccountActivity;
import com.fenbenix.sdk.account.activity.AASProtocolActivity;
import com.fenbenix.sdk.account.activity.AccountUserChangeEmailActivity;
import com.fenbenix.sdk.account.activity.AccountUserVerifyEmailActivity;
import com.fenbenix.sdk.account.activity.AccountUserVerifyPwdActivity;
import com.fenbenix.sdk.account.activity.UserLookupPwdActivity;
import com.fenbenix.sdk.account.activity.UserManagerActivity;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Each screen opened the way the SDK opens it, used by typing and clicking. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {
    /**
     * Collects ggid and token callbacks and, where registered, delete callbacks.
     */
    private final AccountTestSupport app = new AccountTestSupport();
    private final List<String> closed = new ArrayList<>();
    private String email;

    @Before
    public void init() throws Exception {
        AccountTestSupport.restart();
        AASdk.initSdk(RuntimeEnvironment.getApplication(), "p-screens");
        AASdk.setAAUTokenCallback(app);
        AASdk.setAAUGgidCallback(app);
        // Every close of the user center adds an entry, so the list shows how many closes were
        // reported.
        AASdk.setAASCloseUserCenterCallBack(() -> closed.add("closed"));
        email = "screen" + System.nanoTime() + "@mail.example";
    }

    /** The activity the SDK started last, created and shown. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Screens opened from another screen are started through that activity, so their intents are
     * read from it rather than from the application.
     */
    private <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the user center, registers the test email with password "secret9" on the registration
     * tab, and waits for the logged-in panel; later tests rely on that password.
     */
    private UserManagerActivity registerThroughTheUserCenter() throws Exception {
        AASdk.accountLogin(RuntimeEnvironment.getApplication());
        UserManagerActivity center = started(UserManagerActivity.class);
        center.findViewById(R.id.aas_tab_regist).performClick();
        type(center, R.id.aas_editor_email, email);
        type(center, R.id.aas_editor_pwd, "secret9");
        center.findViewById(R.id.sub_submit_btn).performClick();
        waitFor(() -> shown(center, R.id.aas_user_panel));
        return center;
    }

    @Test
    public void userCenterChecksInputRegistersAndCloses() throws Exception {
        // With nobody logged in, the user center opens on the login panel.
        AASdk.showUserManagerUI(RuntimeEnvironment.getApplication());
        UserManagerActivity center = started(UserManagerActivity.class);
        assertTrue(shown(center, R.id.aas_login_panel));
        // An invalid address shows the wrong-email message in the form's error view.
        type(center, R.id.aas_editor_email, "not-an-email");
        type(center, R.id.aas_editor_pwd, "secret9");
        center.findViewById(R.id.sub_submit_btn).performClick();
        View form = center.findViewById(R.id.aas_sub_fragment_container);
        assertEquals(center.getString(R.string.aas_string_user_lookup_email_wrong_tip),
                ((TextView) form.findViewById(R.id.aas_error_message)).getText().toString());
        type(center, R.id.aas_editor_email, email);
        // A three-character password is rejected with the password-length message.
        type(center, R.id.aas_editor_pwd, "abc");
        center.findViewById(R.id.sub_submit_btn).performClick();
        assertEquals(center.getString(R.string.aas_string_user_alter_pwd_length),
                ((TextView) form.findViewById(R.id.aas_error_message)).getText().toString());
        // Closes this screen before the next flow opens a new one.
        center.finish();

        UserManagerActivity loggedIn = registerThroughTheUserCenter();
        assertEquals(loggedIn.getString(R.string.aas_string_usermanger_id, AASdk.getLoginedGGid()), text(loggedIn, R.id.aas_tv_user_id));
        RecyclerView binds = loggedIn.findViewById(R.id.aas_bind_list);
        assertEquals(4, binds.getAdapter().getItemCount());
        // Registration reports mode 2 together with the new ggid.
        assertTrue(app.next("ggid:2:").endsWith(AASdk.getLoginedGGid()));
        // Creating and destroying another user center must report exactly one close.
        Robolectric.buildActivity(UserManagerActivity.class).setup().destroy();
        assertEquals(List.of("closed"), closed);
    }

    /** Switch account, log in as a second account, switch again: a fresh login tab with both emails. */
    @Test
    public void switchAccountOffersEveryAccountInTheHistory() throws Exception {
        String second = "second" + email;
        List<String> created = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The second account is created directly through LoginRequest, and the test waits for the
        // reply, so it exists before being typed into the login panel.
        LoginRequest.accountRegistOrBind("", second, Md5Utils.textOfMd5("secret8"), new LoginRequestCallback<TokenRequestResult>() {
            public void onSuccess(TokenRequestResult result) { created.add("ok"); }
            public void onFail(Throwable t, int code) { created.add("fail:" + code); }
        });
        waitFor(() -> !created.isEmpty());
        UserManagerActivity center = registerThroughTheUserCenter();
        RecyclerView menu = center.findViewById(R.id.aas_manager_list);
        // A RecyclerView creates its rows only when laid out, so without measure and layout
        // getChildAt would return null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        // The first menu row switches accounts and brings back the login panel.
        menu.getChildAt(0).performClick();
        assertTrue(shown(center, R.id.aas_login_panel));
        type(center, R.id.aas_editor_email, second);
        type(center, R.id.aas_editor_pwd, "secret8");
        center.findViewById(R.id.sub_submit_btn).performClick();
        waitFor(() -> shown(center, R.id.aas_user_panel));
        menu.getChildAt(0).performClick();
        center.findViewById(R.id.aas_history_triangle).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView history = popup.getContentView().findViewById(R.id.lv_history_account);
        // Both addresses are in the history after the two logins.
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 holds the first address, so the newest login comes first; the delete below
        // removes position 0, the second account.
        history.performItemClick(null, 1, 1);
        assertEquals(email, text(center, R.id.aas_editor_email));
        // Builds a row view for position 0 so its delete button can be clicked.
        View row = history.getAdapter().getView(0, null, history);
        row.findViewById(R.id.aas_history_delete).performClick();
        assertEquals(List.of(email), LoginUserManager.getHistoryUsers());
    }

    @Test
    public void forgotPasswordSendsTheLookUp() throws Exception {
        AASdk.accountLogin(RuntimeEnvironment.getApplication());
        UserManagerActivity center = started(UserManagerActivity.class);
        center.findViewById(R.id.aas_forgot_password).performClick();
        UserLookupPwdActivity lookup = startedFrom(center, UserLookupPwdActivity.class);
        // Looking up an address that has no account shows the user-not-found message.
        type(lookup, R.id.aas_editor_email, "nobody" + email);
        lookup.findViewById(R.id.sub_submit_btn).performClick();
        waitFor(() -> shown(lookup, R.id.aas_error_layout));
        assertEquals(lookup.getString(R.string.aas_string_user_login_user_not_exist), text(lookup, R.id.aas_error_message));

        // Once the account exists, looking up its address sends the reset mail, closes the screen
        // and shows a toast.
        registerThroughTheUserCenter();
        type(lookup, R.id.aas_editor_email, email);
        lookup.findViewById(R.id.sub_submit_btn).performClick();
        waitFor(lookup::isFinishing);
        assertEquals(lookup.getString(R.string.aas_string_lookup_pwd_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeEmailVerifiesPasswordThenSendsTheMail() throws Exception {
        UserManagerActivity center = registerThroughTheUserCenter();
        RecyclerView menu = center.findViewById(R.id.aas_manager_list);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        // The second menu row opens the change-email screen.
        menu.getChildAt(1).performClick();
        AccountUserChangeEmailActivity change = startedFrom(center, AccountUserChangeEmailActivity.class);
        change.findViewById(R.id.ass_editor_btn_change).performClick();
        AccountUserVerifyPwdActivity verifyPwd = startedFrom(change, AccountUserVerifyPwdActivity.class);
        // A wrong password keeps the verify screen open and shows the wrong-password message.
        type(verifyPwd, R.id.aas_editor_pwd, "wrong99");
        verifyPwd.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        waitFor(() -> shown(verifyPwd, R.id.aas_error_layout));
        assertEquals(verifyPwd.getString(R.string.aas_string_user_login_user_password_wrong), text(verifyPwd, R.id.aas_error_message));
        type(verifyPwd, R.id.aas_editor_pwd, "secret9");
        verifyPwd.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        // The right password closes the verify screen and opens email entry from it.
        waitFor(verifyPwd::isFinishing);
        AccountUserVerifyEmailActivity verifyEmail = startedFrom(verifyPwd, AccountUserVerifyEmailActivity.class);
        type(verifyEmail, R.id.aas_editor_email, "new" + email);
        verifyEmail.findViewById(R.id.aas_fragment_user_submit_pwd_btn).performClick();
        String sent = verifyEmail.getString(R.string.aas_string_user_bind_email_sended);
        // The button text turns into the sent message once the mail has gone, so the test waits on
        // it.
        waitFor(() -> sent.equals(text(verifyEmail, R.id.aas_fragment_user_submit_pwd_btn)));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAccountAsksTwiceThenClosesTheUserCenter() throws Exception {
        // Deletion must be enabled and its callback registered before the user center is built.
        AASdk.enableDeleteAccount(true);
        AASdk.registerDeleteAccountCallback(app);
        UserManagerActivity center = registerThroughTheUserCenter();
        String ggid = AASdk.getLoginedGGid();
        RecyclerView menu = center.findViewById(R.id.aas_manager_list);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        // The third menu row opens the delete screen.
        menu.getChildAt(2).performClick();
        AASDeleteAccountActivity delete = startedFrom(center, AASDeleteAccountActivity.class);
        assertEquals(delete.getString(R.string.aas_string_usermanger_id, ggid), text(delete, R.id.aas_tv_user_id));
        // The submit handler is called directly, with null as the clicked view.
        delete.submitDeleteAccount(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("deleted:" + ggid, app.next("delete"));
        // The deleted event arrives before a second dialog replaces the confirmation; accepting
        // that one finishes both the delete screen and the user center.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> center.isFinishing() && delete.isFinishing());
        // After deletion no ggid is logged in.
        assertEquals(null, AASdk.getLoginedGGid());
    }

    @Test
    public void protocolPageShowsItsTitleAndUrl() throws Exception {
        AASdk.accountLogin(RuntimeEnvironment.getApplication());
        UserManagerActivity center = started(UserManagerActivity.class);
        center.findViewById(R.id.aas_tab_regist).performClick();
        // The protocol link is on the registration tab, so that tab is opened first.
        center.findViewById(R.id.aas_protocol_layout).performClick();
        AASProtocolActivity protocol = startedFrom(center, AASProtocolActivity.class);
        assertEquals(protocol.getString(R.string.aas_string_protocol), text(protocol, R.id.aas_user_common_title_textview));
        // The web view loaded the protocol page address.
        assertEquals("https://ul.account.example/protocol.html",
                shadowOf((android.webkit.WebView) protocol.findViewById(R.id.aas_protocol_webview)).getLastLoadedUrl());
    }
}
