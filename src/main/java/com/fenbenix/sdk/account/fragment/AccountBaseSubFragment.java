/*
 * Holds the form logic shared by the login and register tabs. initView binds the email and
 * password fields, the submit button, the forgot-password and protocol links and the error bar,
 * and sends their clicks to onClick. initView must run before any other method, because each of
 * them reads the views it sets. checkInputValid tests the input in a fixed order and shows only
 * the first failure in the error bar. On success it hides the bar and stores the hashed password
 * in mPassword, ready to go with the email to the LoginListener.
 */
package com.fenbenix.sdk.account.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbenix.sdk.account.BuildConfig;
import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.activity.AASProtocolActivity;
import com.fenbenix.sdk.account.activity.UserLookupPwdActivity;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.Md5Utils;
import com.fenbenix.sdk.account.base.utils.Utils;

import java.util.regex.Pattern;

/** The email and password form of the login and register tabs. */
public abstract class AccountBaseSubFragment extends BaseFragment implements View.OnClickListener {

    /** Where the form's submit goes; the password arrives as its MD5. */
    public interface LoginListener {
        void onAccountLoginClicked(String email, String password);

        void onAccountRegistClicked(String email, String password);
    }

    /**
     * Built once from the build's account domain, and passed as the webUrl extra when the protocol
     * link is tapped.
     */
    static final String PROTOCOL_URL = "https://" + BuildConfig.ACCOUNT_DOMAIN + "/protocol.html";

    /**
     * Null until setLoginListener is called.
     */
    protected LoginListener mLoginListener;
    protected int mSubFragmentType;
    protected EditText mInputEmail;
    protected EditText mInputPassword;
    /** MD5 of the typed password, set by checkInputValid. */
    protected String mPassword;
    protected ImageView mTrangleIv;
    protected Button mActionButton;
    protected View mForgotPassword;
    protected View mProtocolLayout;
    private View mErrorLayout;
    private TextView mErrorText;

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    protected void initView(View root) {
        mInputEmail = root.findViewById(R.id.aas_editor_email);
        mInputPassword = root.findViewById(R.id.aas_editor_pwd);
        mTrangleIv = root.findViewById(R.id.aas_history_triangle);
        mActionButton = root.findViewById(R.id.sub_submit_btn);
        mForgotPassword = root.findViewById(R.id.aas_forgot_password);
        mProtocolLayout = root.findViewById(R.id.aas_protocol_layout);
        mErrorLayout = root.findViewById(R.id.aas_error_layout);
        mErrorText = root.findViewById(R.id.aas_error_message);
        // The button, the two links and the error close button all share this fragment's onClick,
        // which tells them apart by view id. The submit button's id matches no branch there, so
        // tapping it does nothing unless onClick is overridden.
        mActionButton.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mProtocolLayout.setOnClickListener(this);
        root.findViewById(R.id.aas_error_close).setOnClickListener(this);
    }

    /** Checks the email and password; on success mPassword holds the password's MD5. */
    protected boolean checkInputValid() {
        // The email is trimmed but the password is not, so spaces around a password count toward
        // its length and its pattern.
        String email = mInputEmail.getText().toString().trim();
        String pwd = mInputPassword.getText().toString();
        // Zero means no error. Each branch stores a string resource id, and because the checks
        // form an else-if chain, only the first failing one is reported.
        int error = 0;
        if (TextUtils.isEmpty(email)) {
            error = R.string.aas_string_user_lookup_email_tip;
        } else if (!Utils.checkEmailValid(email)) {
            error = R.string.aas_string_user_lookup_email_wrong_tip;
        } else if (TextUtils.isEmpty(pwd)) {
            error = R.string.aas_string_user_alter_pwd_empty_oldpwd;
        } else if (pwd.length() < 6) {
            error = R.string.aas_string_user_alter_pwd_length;
        } else if (!Pattern.matches(Constants.PATTERN_PASSWORD, pwd)) {
            error = R.string.aas_string_user_alter_pwd_format_error;
        }
        if (error != 0) {
            showErrorMessage(getString(error));
            return false;
        }
        // Clears a message left over from an earlier failed attempt once every check passes.
        mErrorLayout.setVisibility(View.GONE);
        // On failure mPassword keeps its old value, so it should be read only after a true return.
        mPassword = Md5Utils.textOfMd5(pwd);
        return true;
    }

    /**
     * Replaces any message already shown; the bar stays visible until the close button or a
     * passing check hides it.
     */
    public void showErrorMessage(String message) {
        mErrorText.setText(message);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aas_forgot_password) {
            startActivity(new Intent(getActivity(), UserLookupPwdActivity.class));
        } else if (id == R.id.aas_protocol_layout) {
            // The title and webUrl extras tell the protocol activity what to show.
            startActivity(new Intent(getActivity(), AASProtocolActivity.class)
                    .putExtra("title", getString(R.string.aas_string_protocol))
                    .putExtra("webUrl", PROTOCOL_URL));
        } else if (id == R.id.aas_error_close) {
            // Only hides the bar; the message text is kept until the next showErrorMessage
            // overwrites it.
            mErrorLayout.setVisibility(View.GONE);
        }
    }
}
