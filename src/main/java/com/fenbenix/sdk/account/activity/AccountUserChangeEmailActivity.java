/*
 * Shows the email bound to the active user's mode-2 account in a read-only field, and sends the
 * user on to AccountUserVerifyPwdActivity when the change button is pressed. The title is set to
 * the verify-email string, and the back button acts like the system back key.
 */
package com.fenbenix.sdk.account.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.user.Account;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

public class AccountUserChangeEmailActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_user_change_email;
    }

    @Override
    public void initView() {
        EditText editText = findViewById(R.id.aas_editor_change_email);
        // The field is disabled so the address can only be viewed here, not edited.
        editText.setEnabled(false);
        Button submitBtn = findViewById(R.id.ass_editor_btn_change);
        LoginUser currentActiveLoginUser = LoginUserManager.getCurrentActiveLoginUser();
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToVerifyEmail();
            }
        });
        // With no active user or no mode-2 account, setText receives null, which a TextView shows
        // as empty.
        Account acc = currentActiveLoginUser != null
                ? currentActiveLoginUser.findAccountByMode(2) : null;
        editText.setText(acc != null ? acc.verifyEmail : null);
        ImageButton titlebar_back = findViewById(R.id.aas_user_manager_title_back);
        TextView title = findViewById(R.id.aas_user_common_title_textview);
        title.setText(R.string.aas_string_verify_email);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Starts the password-verification screen with no extras; this activity is not finished, so it
     * stays on the back stack.
     */
    public void goToVerifyEmail() {
        Intent intent = new Intent(this, AccountUserVerifyPwdActivity.class);
        startActivity(intent);
    }

}
