/*
 * Backs the forgot-password screen: it checks the typed email, posts it to the lookup-password
 * address and reports the outcome. submit validates the email in the same order as the login form,
 * shows the loading overlay and starts the request. Every callback path ends in done, which runs
 * on the main thread and hides the overlay. On success it shows a toast and closes the activity;
 * otherwise it shows the error bar.
 */
package com.fenbenix.sdk.account.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.utils.ThreadHelper;
import com.fenbenix.sdk.account.base.utils.Utils;
import com.fenbenix.sdk.account.request.HttpCallback;
import com.fenbenix.sdk.account.request.HttpRequest;
import com.fenbenix.sdk.account.request.URLConstant;

import org.json.JSONObject;

/** Forgot password: sends a reset mail for the typed email. */
public class UserLookupPwdFragment extends BaseFragment {
    private EditText mInputEmail;
    private View mErrorLayout;
    private TextView mErrorText;
    private View mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.aas_fragment_user_lookup_pwd, container, false);
        ((TextView) root.findViewById(R.id.aas_user_common_title_textview)).setText(R.string.aas_string_lookup_pwd);
        root.findViewById(R.id.aas_user_manager_title_back).setOnClickListener(v -> requireActivity().finish());
        mInputEmail = root.findViewById(R.id.aas_editor_email);
        mErrorLayout = root.findViewById(R.id.aas_error_layout);
        mErrorText = root.findViewById(R.id.aas_error_message);
        mLoading = root.findViewById(R.id.aas_loading_layout);
        root.findViewById(R.id.aas_error_close).setOnClickListener(v -> mErrorLayout.setVisibility(View.GONE));
        root.findViewById(R.id.sub_submit_btn).setOnClickListener(v -> submit());
        return root;
    }

    private void submit() {
        // The email is trimmed, so surrounding spaces neither fail validation nor get sent.
        String email = mInputEmail.getText().toString().trim();
        // Empty is checked before format, so a blank field gets its own message instead of the
        // invalid-format one.
        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.aas_string_user_lookup_email_tip));
            return;
        }
        if (!Utils.checkEmailValid(email)) {
            showError(getString(R.string.aas_string_user_lookup_email_wrong_tip));
            return;
        }
        // Hides an earlier error before the new attempt.
        mErrorLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        // The email travels in the URL's query string, and the post body is null.
        HttpRequest.requestHttpByPost(URLConstant.getLookupPwdUrl(email), null, new HttpCallback<String>() {
            @Override
            public void onResponedFail(Throwable t, int code) {
                // Transport failures look up their code in the lookup-password error table.
                done(false, AASErrors.getLookupPwdErrorMessage(code));
            }

            @Override
            public void onResponseSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without a success field counts as a failure, because optBoolean
                    // defaults to false. Its code field, or 0 when absent, picks the message.
                    boolean success = json.optBoolean("success");
                    done(success, success ? R.string.aas_string_lookup_pwd_sent : AASErrors.getLookupPwdErrorMessage(json.optInt("code")));
                } catch (Exception e) {
                    // A body that is not valid JSON reuses the login table's JSON error message.
                    done(false, AASErrors.getLoginErrorMessge(AASErrors.AAS_LOGIN_ERROR_RESPONSE_JSON_EXCEPTION));
                }
            }
        });
    }

    private void done(final boolean sent, final int messageId) {
        ThreadHelper.runOnMainThread(() -> {
            // Skips all UI work if the fragment was detached while the request ran.
            if (!isAdded()) {
                return;
            }
            mLoading.setVisibility(View.GONE);
            if (sent) {
                Utils.showToastTip(requireContext(), getString(messageId), false);
                // On success the screen closes after the toast; on failure it stays open so the
                // email can be corrected.
                requireActivity().finish();
            } else {
                showError(getString(messageId));
            }
        });
    }

    private void showError(String message) {
        mErrorText.setText(message);
        mErrorLayout.setVisibility(View.VISIBLE);
    }
}
