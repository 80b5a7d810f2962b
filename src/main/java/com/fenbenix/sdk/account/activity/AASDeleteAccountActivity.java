/*
 * Shows the account-deletion page for the active user, with the title and ggid read from the
 * launching intent's extras, and deletes only after two confirmations. Submitting opens a confirm
 * dialog, and only its positive button shows the loading overlay and calls
 * LoginRequest.deleteAccount. The outcome goes to the static LoginCenter.sDeleteAccountCallback
 * when one is set, and is then shown in a result dialog that broadcasts CLOSE_ALL and finishes the
 * activity. Each step is logged through AccountLog with the active user's login mode.
 */
package com.fenbenix.sdk.account.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbenix.sdk.account.AASDeleteAccountCallback;
import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;

public class AASDeleteAccountActivity extends BaseActivity {
    private TextView aas_user_common_title_textview;
    private ImageButton titileBackBtn;
    TextView mTvAccountId;
    @Override
    public int getLayoutId() {
        return R.layout.aas_activity_deleteaccount;
    }

    /**
     * Logs the give-up event with the active user's login mode, or -1 when no user is active, then
     * closes the page without calling the server.
     */
    public void giveUpDelAccount(View view) {
        LoginUser currentActiveLoginUser = LoginUserManager.getCurrentActiveLoginUser();
        AccountLog.logUserDelAccountGiveUp(currentActiveLoginUser == null ? -1 : currentActiveLoginUser.getLoginedMode());
        finish();
    }

    @Override
    public void initView() {
        AccountLog.logUserDelAccountPage();
        aas_user_common_title_textview = findViewById(R.id.aas_user_common_title_textview);
        mTvAccountId = findViewById(R.id.aas_tv_user_id);
        titileBackBtn = findViewById(R.id.aas_user_manager_title_back);
        // Both extras default to "", so a missing key shows an empty title or id rather than null;
        // the ggid is formatted into the aas_string_usermanger_id string resource.
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title", "");
        String ggid = extras.getString("ggid", "");
        aas_user_common_title_textview.setText(title);
        mTvAccountId.setText(getString(R.string.aas_string_usermanger_id, ggid));
        // The title-bar back button only finishes; unlike giveUpDelAccount it logs no give-up
        // event.
        titileBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds and shows the first confirmation; nothing is sent to the server until its positive
     * button is pressed.
     */
    public void submitDeleteAccount(View view) {
        // The active user is looked up again at each step instead of being cached, and the null
        // check skips the log when nobody is signed in.
        if(LoginUserManager.getCurrentActiveLoginUser() != null) {
            AccountLog.logUserDelAccountConfirm(LoginUserManager.getCurrentActiveLoginUser().getLoginedMode());
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.aas_string_delete_account));
        dialogBuilder.setMessage(getString(R.string.aas_string_delete_account_confirm));
        dialogBuilder.setPositiveButton(getString(R.string.aas_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LoginUserManager.getCurrentActiveLoginUser() != null) {
                    AccountLog.logUserDelAccountConfirmAgain(LoginUserManager.getCurrentActiveLoginUser().getLoginedMode());
                }
                // The overlay stays up until one of the two request callbacks below hides it.
                showLoadingUI();
                LoginRequest.deleteAccount(new LoginRequestCallback<String>() {
                    @Override
                    public void onFail(final Throwable e, final int code) {
                        // The request callbacks switch to the UI thread before touching views or
                        // showing a dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingUI();
                                AASDeleteAccountCallback deleteAccountCallback = LoginCenter.sDeleteAccountCallback;
                                if (deleteAccountCallback != null) {
                                    // The external callback gets the error code and the exception
                                    // message, or "" when no throwable was passed.
                                    deleteAccountCallback.onDeleteAccountFailed(code, e == null? "" : e.getMessage());
                                }
                                showDeleteResultDialog(false);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingUI();
                                // The ggid and login mode are read before clearAccountUsers runs
                                // below, so the success callback receives the values of the user
                                // who was just deleted.
                                LoginUser currentActiveLoginUser = LoginUserManager.getCurrentActiveLoginUser();
                                String ggid = currentActiveLoginUser.ggid;
                                int loginedMode = currentActiveLoginUser.getLoginedMode();

                                AASDeleteAccountCallback deleteAccountCallback = LoginCenter.sDeleteAccountCallback;
                                if (deleteAccountCallback != null) {
                                    deleteAccountCallback.onDeleteAccountSuccess(ggid, loginedMode);
                                }
                                // After success is reported, local account users are cleared, the
                                // user-manager UI is flagged for refresh, and facebookLogout is
                                // called before the result dialog appears.
                                LoginUserManager.clearAccountUsers();
                                LoginCenter.setFreshUserManagerUI(true);
                                LoginRequest.facebookLogout(AASDeleteAccountActivity.this);
                                showDeleteResultDialog(true);
                            }
                        });
                    }
                });
            }
        });
        // The negative button only dismisses the dialog and leaves this page open.
        dialogBuilder.setNegativeButton(getString(R.string.aas_string_giveup_delete_account),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // After show(), the dialog window is widened to MATCH_PARENT with wrapped height; the null
        // check skips this when the dialog has no window.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * The message and button text depend on isSuccess, but in both cases the button sends the
     * CLOSE_ALL broadcast and finishes this activity.
     */
    private void showDeleteResultDialog(boolean isSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(isSuccess ? R.string.aas_string_giveup_delete_succeed : R.string.aas_string_giveup_delete_fail));
        builder.setPositiveButton(getString(isSuccess ? R.string.aas_confirm : R.string.aas_string_giveup_delete_back_usercenter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent broadcast = new Intent("CLOSE_ALL");
                        // setPackage limits delivery of the broadcast to receivers in this app's
                        // own package.
                        broadcast.setPackage(AASDeleteAccountActivity.this.getPackageName());
                        sendBroadcast(broadcast);
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * runOnUiThread runs the change at once when already on the UI thread and posts it otherwise,
     * so both loading helpers can be called from any thread.
     */
    private void hideLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.GONE);
            }
        });
    }

    private void showLoadingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.aas_loading_layout).setVisibility(View.VISIBLE);
            }
        });
    }
}
