/*
 * Lets the user submit an email address for verification against their mode-2 account, using the
 * ggid passed in the launching intent. The field is prefilled from the active account's nickname,
 * or from its verifyEmail when the nickname is empty. The submit button and the keyboard Done
 * action both run checkAndSubmit, which validates the input locally and then POSTs to a URL built
 * by URLConstant.getVerifyemail. The reply's "success" flag decides between an error banner and a
 * grey, unclickable "sent" button. Error banners hide again after
 * Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS through a single shared runnable.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;

import org.json.JSONObject;

public class AccountUserVerifyEmailActivity extends BaseActivity {
    private EditText mEditText;
    private ImageButton mTitleBack;
    private View mErrorLayout;
    private TextView mMessgeText;
    private View mMessgeClose;
    private Button mUserSubmitPwd;

    private String ggid;

    /**
     * A single shared instance lets showErrorMessage cancel the pending hide before scheduling a
     * new one, so every new message stays up for the full delay.
     */
    private Runnable mHideErrorMessageRunnable = new Runnable() {
        @Override
        public void run() {
            hideErrorMessage();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_user_verify_email;
    }

    @Override
    public void parseIntentData(Intent intent) {
        super.parseIntentData(intent);
        // ggid is null when the extra is absent, and it is passed as is into the verification URL.
        ggid = getIntent().getStringExtra("ggid");
    }

    @Override
    public void initView() {
        mEditText = findViewById(R.id.aas_editor_email);
        String text = "";
        LoginUser currentActiveLoginUser = LoginUserManager.getCurrentActiveLoginUser();
        if (currentActiveLoginUser != null) {
            Account acc = currentActiveLoginUser.findActivedAccount();
            if(acc != null) {
                // Prefill priority is the nickname, then verifyEmail, otherwise "".
                if (!TextUtils.isEmpty(acc.nickname)) {
                    text = acc.nickname;
                } else if (!TextUtils.isEmpty(acc.verifyEmail)) {
                    text = acc.verifyEmail;
                }
            }

        }
        mEditText.setText(text);

        mUserSubmitPwd = findViewById(R.id.aas_fragment_user_submit_pwd_btn);
        mTitleBack = findViewById(R.id.aas_user_manager_title_back);
        mErrorLayout = findViewById(R.id.aas_error_layout);

        ImageView imageview = findViewById(R.id.iv_editor_email_clear);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mMessgeText = mErrorLayout.findViewById(R.id.aas_error_message);
        mMessgeClose = mErrorLayout.findViewById(R.id.aas_error_close);
        mMessgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorMessage();
            }
        });
        TextView textView = findViewById(R.id.aas_user_common_title_textview);
        textView.setText(R.string.aas_string_verify_email);
        mUserSubmitPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEditText.getText().toString();
                checkAndSubmit(email);
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false lets the editor still run its
                // default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = mEditText.getText().toString();
                    checkAndSubmit(email);
                }
                return false;
            }
        });
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 校验邮箱是否可以绑定
     */
    private void checkAndSubmit(String email) {
        // Checks run in order and stop at the first failure: empty input, a format rejected by
        // Utils.checkEmailValid, then a missing account user, a missing mode-2 account or an empty
        // account name, which all show the message for code 30001.
        if (TextUtils.isEmpty(email)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_lookup_email_tip));
            return;
        }
        if (!Utils.checkEmailValid(email)) {
            showErrorMessage(getResources().getString(R.string.aas_string_user_lookup_email_wrong_tip));
            return;
        }
        if (LoginUserManager.getAccountLoginUser() == null
                || LoginUserManager.getAccountLoginUser().findAccountByMode(2) == null
                || TextUtils.isEmpty(LoginUserManager.getAccountLoginUser().findAccountByMode(2).accountName)) {
            showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(30001)));
            return;
        }
        // The mode-2 account name, the ggid, the email and LoginCenter.getGaid() all go into the
        // URL built here.
        String verifyEmail = URLConstant.getVerifyemail(LoginUserManager.getAccountLoginUser().findAccountByMode(2).accountName, ggid, email, LoginCenter.getGaid());
        LogUtils.i("verifyEmail  is " + verifyEmail);
        showLoadingUI();
        HttpRequest.requestHttpByPost(verifyEmail, null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable e, int code) {
                // A transport failure shows the generic HTTP-exception message rather than any
                // text from the server.
                showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_HTTP_EXCEPTION)));
                hideLoadingUI();
            }

            @Override
            public void onResponseSuccess(final String data) {
                LogUtils.i("HttpBusiness verifyEmail result is " + data);
                try {
                    // requestToDataJsonObject calls back synchronously, so its onFail or onSuccess
                    // runs before the finally below hides the overlay; the catch also handles
                    // anything thrown inside those callbacks.
                    requestToDataJsonObject(data, new LoginRequestCallback<String>() {
                        @Override
                        public void onFail(Throwable e, int code) {
                            // Shows the server's "message" field, or the parse exception's
                            // message, as is.
                            showErrorMessage(e.getMessage());
                        }

                        @Override
                        public void onSuccess(String result) {
                            // Disabling clicks keeps the same request from being sent again; the
                            // button is also relabelled and greyed on the main thread.
                            mUserSubmitPwd.setClickable(false);
                            ThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A toast needs the main thread; this callback runs on the request thread.
                                    Utils.showToastTip(AccountUserVerifyEmailActivity.this, getResources().getString(R.string.aas_string_user_bind_email_sended), false);
                                    mUserSubmitPwd.setText(getResources().getString(R.string.aas_string_user_bind_email_sended));
                                    mUserSubmitPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.aas_button_oval_gray));
                                }
                            });
                        }
                    });
                } catch (Throwable e) {
                    showErrorMessage(getResources().getString(AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION)));
                } finally {
                    hideLoadingUI();
                }
            }
        });
    }

    /**
     * Example: {"success":true} gives onSuccess("success"); {"success":false,"message":"x"} gives
     * onFail with message "x" and code 0; a missing "success" key counts as false through
     * optBoolean; text that is not JSON gives onFail with the JSON-exception code.
     */
    private static void requestToDataJsonObject(String data, LoginRequestCallback<String> callback) {
        try {
            JSONObject json = new JSONObject(data);
            boolean success = json.optBoolean("success");
            if (success) {
                callback.onSuccess("success");
            } else {
                callback.onFail(new Throwable(json.optString("message")), 0);
            }
        } catch (Throwable e) {
            Log.i("wan ", "requestToDataJsonObject: ");
            callback.onFail(e, AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION);
        }
    }

    /**
     * The banner text is set on the main thread, while the hide runnable is cancelled and
     * rescheduled on the work thread; hideErrorMessage then posts back to the main thread.
     */
    private void showErrorMessage(final String message) {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mMessgeText.setText(message);
                findViewById(R.id.aas_error_layout).setVisibility(View.VISIBLE);
            }
        });
        ThreadHelper.removeOnWorkThread(mHideErrorMessageRunnable);
        ThreadHelper.runOnWorkThread(mHideErrorMessageRunnable, Constants.AUTO_CLOSE_ERROR_LAYOUT_MILLS);

    }

    private void hideErrorMessage() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_error_layout).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both loading helpers go through ThreadHelper.runOnMainThread, so the HTTP callbacks can call
     * them directly.
     */
    private void showLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingUI() {
        ThreadHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.GONE);
            }
        });
    }
}
