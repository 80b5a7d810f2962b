/*
 * Asks the signed-in user to type their password again, then opens the email verification screen.
 * The text in the password editor must be non-empty, at least six characters long and match
 * Constants.PATTERN_PASSWORD. It is then hashed with MD5 and sent, together with the mode-2
 * account name, through LoginRequest.accountLogin. On success the stored login user is replaced,
 * its email-verification fields are updated and AccountUserVerifyEmailActivity is started with the
 * returned ggid. On failure the mapped error text appears in the error banner. A work-thread timer
 * hides that banner after a delay.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.URLConstant;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountUserVerifyPwdActivity extends BaseActivity {

    private Button mUserSubmitPwd;
    private ImageButton mTitleBack;
    private View mErrorLayout;
    private TextView mMessgeText;
    private View mMessgeClose;

    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_user_verify_pwd;
    }

    @Override
    public void initView() {
        mUserSubmitPwd = findViewById(R.id.aas_fragment_user_submit_pwd_btn);
        mTitleBack = findViewById(R.id.aas_user_manager_title_back);
        mErrorLayout = findViewById(R.id.aas_error_layout);
        // The message text and close button are looked up inside the error layout, so they belong
        // to that banner and not to some other view with the same id.
        mMessgeText = mErrorLayout.findViewById(R.id.aas_error_message);
        mMessgeClose = mErrorLayout.findViewById(R.id.aas_error_close);
        mMessgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideErrorMessage();
            }
        });
        TextView titleView = findViewById(R.id.aas_user_common_title_textview);
        titleView.setText(R.string.aas_string_verify_email);
        // The submit button and the keyboard Done action both read the same editor and go through
        // checkAndSubmit, so both paths get the same validation.
        mUserSubmitPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText newpwdEditor = findViewById(R.id.aas_editor_pwd);
                String poldpwd = newpwdEditor.getText().toString();
                checkAndSubmit(poldpwd);
            }
        });

        EditText editText = findViewById(R.id.aas_editor_pwd);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EditText newpwdEditor = findViewById(R.id.aas_editor_pwd);
                    String poldpwd = newpwdEditor.getText().toString();
                    checkAndSubmit(poldpwd);
                }
                // Returning false means the action is not marked as consumed, so the editor still
                // runs its default handling after the submit.
                return false;
            }
        });
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The checks run in order, and the first one that fails shows its message and returns without
     * sending anything. For example, "abc" passes the empty check but stops at the length check,
     * because 3 < 6.
     */
    private void checkAndSubmit(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            String msg = getResources().getString(R.string.aas_string_user_alter_pwd_empty_oldpwd);
            showErrorMessage(msg);
            return;
        }
        if (pwd.length() < 6) {
            String msg = getResources().getString(R.string.aas_string_user_alter_pwd_length);
            showErrorMessage(msg);
            return;
        }
        // Pattern.matches requires the whole password to match the pattern, not just part of it.
        if (!Pattern.matches(Constants.PATTERN_PASSWORD, pwd)) {
            String msg = getResources().getString(R.string.aas_string_user_alter_pwd_format_error);
            showErrorMessage(msg);
            return;
        }
        LoginUser loginUser = LoginUserManager.getAccountLoginUser();
        // With no signed-in user, only a toast is shown; the loading overlay is never displayed
        // and no request is sent.
        if (loginUser == null) {
            Toast.makeText(this, getResources().getString(R.string.ass_accountuser_overdue), Toast.LENGTH_SHORT).show();
            return;
        }
        // Mode 2 selects the account whose name is sent, and the success callback passes the same
        // mode to onAccountLoginSuccess.
        Account account = loginUser.findAccountByMode(2);
        String acc = account.accountName;
        // The request carries the MD5 text of the password rather than the typed text.
        String pa = Md5Utils.textOfMd5(pwd);
        URLConstant.getAccountLoginApi(acc, pa);
        // The overlay is shown before the request starts, and each callback path hides it again.
        showLoadingUI();
        LoginRequest.accountLogin(acc, pa, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult data) {
                // onAccountLoginSuccess returns the new login user, so the account updated below
                // belongs to the refreshed user and not to the one read before the request.
                LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(2, data.getGgid(), data.getSignedRequest(),data.getAtoken());
                Account account = loginUser.findAccountByMode(2);
                account.isVerifiedEmail = data.isVerifiedEmail();
                account.verifyEmail = data.getVerifyEmail();
                // The next screen is started before finish, so this activity leaves the back stack
                // once the verification screen is open.
                goToVerifyEmail(data.getGgid());
                hideLoadingUI();
                finish();
            }

            @Override
            public void onFail(Throwable e, int code) {
                // The failure code is mapped to a string resource id, which is resolved to text
                // here.
                int errorMessgeResId = AASErrors.getLoginErrorMessge(code);
                String message = getResources().getString(errorMessgeResId);

                showErrorMessage(message);
                hideLoadingUI();
            }
        });
    }

    public void goToVerifyEmail(String ggid){
        Intent intent = new Intent(this, AccountUserVerifyEmailActivity.class);
        intent.putExtra("ggid", ggid);
        startActivity(intent);
    }

    /**
     * Parses a response body. A "success" value of true with data.gameGuest passes gameGuestId to
     * onSuccess; otherwise the "message" text and "code" go to onFail. Any exception, including a
     * missing "data" key, is reported with the JSON-exception error code.
     */
    private static void requestToDataJsonObject(String s, LoginRequestCallback<String> callback) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // optBoolean and optInt fall back to false and 0 when the key is absent, so a body
            // without "success" takes the failure path.
            boolean success = jsonObject.optBoolean("success");
            int code = jsonObject.optInt("code");
            if (success) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject gameGuest = data.getJSONObject("gameGuest");
                if (gameGuest != null) {
                    String ggid = gameGuest.getString("gameGuestId");
                    callback.onSuccess(ggid);
                } else {
                    String message = jsonObject.optString("message");
                    callback.onFail(new Throwable(message), code);
                }
            } else {
                String message = jsonObject.optString("message");
                callback.onFail(new Throwable(message), code);
            }
        } catch (Throwable e) {
            Log.i("wan ", "requestToDataJsonObject: ");
            callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
        }
    }

    /**
     * A single shared instance is needed so that showErrorMessage can cancel the pending hide
     * before scheduling a new one.
     */
    private Runnable mHideErrorMessageRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorMessage();
        }
    };

    private void hideErrorMessage() {
        // The work-thread timer calls this method, so the view change is posted to the main
        // thread.
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View errorLayout = findViewById(R.id.aas_error_layout);
                errorLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showErrorMessage(final String message) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMessgeText.setText(message);
                View errorLayout = findViewById(R.id.aas_error_layout);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
        // Cancelling first restarts the countdown, so a new message stays up for the full
        // AUTO_CLOSE_ERROR_LAYOUT_MILLS instead of being hidden by an earlier message's timer.
        ThreadHelper.removeOnWorkThread(mHideErrorMessageRunnable);
        ThreadHelper.runOnWorkThread(mHideErrorMessageRunnable, Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS);
    }

    private void showLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View loadingLayout = findViewById(R.id.aas_loading_layout);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View loadingLayout = findViewById(R.id.aas_loading_layout);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
