/*
 * Signs a user in, or binds the current account, through Google sign-in via Credential Manager,
 * then trades the returned ID token with the account server for a logged-in user. Both login and
 * bind go through sdkLogin, which builds the credential request from manifest meta-data on first
 * use and asks Credential Manager for a credential. handleSignIn passes only a Google ID token on
 * to finishLogin, which calls the server and records the user. The mode, callback and start time
 * for an attempt sit in instance fields set by sdkLogin, so the async callbacks read whatever the
 * most recent sdkLogin call stored.
 */
package com.fenbenix.sdk.account.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.fenbenix.sdk.account.analysis.AccountLog;
import com.fenbenix.sdk.account.base.AASErrors;
import com.fenbenix.sdk.account.base.Constants;
import com.fenbenix.sdk.account.base.utils.LogUtils;
import com.fenbenix.sdk.account.base.utils.SpHelper;
import com.fenbenix.sdk.account.business.LoginCenter;
import com.fenbenix.sdk.account.business.LoginRequest;
import com.fenbenix.sdk.account.business.LoginRequestCallback;
import com.fenbenix.sdk.account.business.entity.TokenRequestResult;
import com.fenbenix.sdk.account.data.user.LoginUser;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GooglePlayLoginSdk implements ThirdLoginSdkDelegate {

    CancellationSignal cancellationSignal;
    /**
     * Built once by initGoogle and reused by later calls; it stays null when no client id is
     * found, so each later sdkLogin or unbind tries to build it again.
     */
    GetCredentialRequest credentialRequest;
    long loginStart;
    /**
     * The manager and executor are static, so every instance shares them; the single-thread
     * executor delivers credential results one at a time, in order.
     */
    private static CredentialManager credentialManager;
    private static final Executor credentialExecutor = Executors.newSingleThreadExecutor();


    /**
     * Decides in finishLogin whether the current GGID is sent, which login mode is recorded and
     * whether login metrics are logged.
     */
    boolean toBind;

    ThirdSdkLoginCallback callback;

    @Override
    public boolean isThis(int mode) {
        // Matches only mode 4, the same value finishLogin records as the login mode and log code
        // when not binding.
        return mode == 4;
    }

    @Override
    public void bind(Object activity, ThirdSdkLoginCallback callback) {

        sdkLogin(activity, true, callback);
    }

    @Override
    public void login(Object activity, ThirdSdkLoginCallback callback) {
        sdkLogin(activity, false, callback);
    }

    @Override
    public void unbind(Object activity, ThirdSdkUnbindCallback callback) {
        if (credentialRequest == null) {
            initGoogle((Activity) activity);
        }
        doUnbind(callback);
    }

    @Override
    public void exit() {

    }

    private void doUnbind(ThirdSdkUnbindCallback callback) {
        // Needs an active logged-in user, whose ggid and atoken identify the account sent to the
        // unbind request.
        LoginUser user = LoginUserManager.getCurrentActiveLoginUser();
        LoginRequest.googlePlaySdkUnbind(user.ggid, user.atoken, new LoginRequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Throwable throwable, int errorCode) {
                if (callback != null) {
                    callback.onFail(throwable, errorCode);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Reads the web client id key first and falls back to the second key when the first is missing
     * or empty; if the package lookup fails, gpid stays empty and no request is built.
     */
    private void initGoogle(Activity activity) {
        // read the web client id from the application's manifest meta-data
        String gpid = "";
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                gpid = ai.metaData.getString("com.google.android.gms.credentials.web_client_id");
                if (gpid == null || gpid.equals("")) {
                    gpid = ai.metaData.getString("com.google.login.googleplay_clientid");
                }
            }

            LogUtils.i("gpid is " + gpid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Covers both a null from getString and an empty value, leaving credentialRequest null so
        // sdkLogin reports a failure.
        if (TextUtils.isEmpty(gpid)) {
            LogUtils.w("no gpid", new Throwable("no gpid"));
            return;
        }

        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption
                .Builder(gpid)
                .build();
        // Create the Credential Manager request
        credentialRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();
    }

    private void sdkLogin(Object activity, boolean toBind, ThirdSdkLoginCallback callback) {
        // Taken before initialization, so the total time logged later includes reading meta-data
        // and the whole credential prompt.
        loginStart = System.currentTimeMillis();
        this.toBind = toBind;
        Activity hostActivity = (Activity) activity;
        this.callback = callback;
        if (credentialRequest == null) {
            initGoogle(hostActivity);
        }

        // A second check is needed because initGoogle can return without building a request.
        if (credentialRequest == null) {
            callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            return;
        }
        // Created from the first host activity and then kept in the static field for all later
        // logins.
        if (credentialManager == null) {
            credentialManager = CredentialManager.create(hostActivity);
        }
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> LogUtils.i("Preparing credentials with Google was cancelled."

        ));

        // Results arrive on one shared single-thread executor, not the main thread, so
        // ThirdSdkLoginCallback methods are called off the UI thread.
        credentialManager.getCredentialAsync(
                hostActivity,
                credentialRequest,
                cancellationSignal,
                credentialExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {


                    @Override
                    public void onError(GetCredentialException e) {

                        // Every GetCredentialException, including the user cancelling the prompt,
                        // maps to the same third-SDK error code.
                        LogUtils.i("Unexpected type of credential\uff1a" + e);
                        if (callback != null) {
                            callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
                        }

                    }

                    @Override
                    public void onResult(GetCredentialResponse result) {

                        handleSignIn(result);
                    }
                }
        );


    }

    /**
     * Only a CustomCredential of the Google ID token type reaches finishLogin; other custom types
     * and unlisted credential classes report the third-SDK error.
     */
    private void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();
            String password = ((PasswordCredential) credential).getPassword();
        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                // Parses the credential's data bundle into a Google ID token credential whose
                // token is sent to the server.
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                // send the id token to the server to log in or bind
                finishLogin(googleIdTokenCredential.getIdToken());
            } else {
                LogUtils.i("Unexpected type of credential");
                if (callback != null) {
                    callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
                }
            }
        } else {
            LogUtils.i("Unexpected type of credential");
            if (callback != null) {
                callback.onLoginFailed(AASErrors.AAS_LOGIN_ERROR_THIRD_SDK_EXCEPTION);
            }
        }
    }

    private void finishLogin(String idToken) {
        String ggid = "";
        // A bind sends the current GGID so the server attaches Google to that account; a login
        // sends an empty string, and a null GGID is also sent as empty.
        if (toBind) {
            ggid = LoginUserManager.getCurrentGGID();
        }
        // requestStart times only the server round trip. For example, if sdkLogin starts at
        // 1000 ms, this call starts at 4000 and success arrives at 4500, the logged values are 500
        // and 3500.
        long requestStart = System.currentTimeMillis();
        LoginRequest.googlePlaySdkLoginOrBind(ggid == null ? "" : ggid, idToken, new LoginRequestCallback<TokenRequestResult>() {
            @Override
            public void onSuccess(TokenRequestResult data) {
                SpHelper spHelper = new SpHelper(LoginCenter.getContext(), Constants.SP_NAME);
                // The ID token is stored in shared preferences only after the server accepts it.
                spHelper.putString(Constants.SP_GoogleLogin_SUCCESS_TOKEN, idToken);
                //保存
                LoginUser loginUser = LoginUserManager.onAccountLoginSuccess(toBind ? LoginUserManager.getCurrentActiveLoginUser().getLoginedMode() : 4, data.getGgid(), data.getSignedRequest(), data.getAtoken());
                if (toBind) {
                    LogUtils.i("to bind");
                } else {
                    LogUtils.i("no bind");
                    // Only plain logins log success metrics; binds just log a message.
                    AccountLog.logLoginSuccess2(4, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart);
                }
                if (callback != null) {
                    callback.onLoginSuccess(loginUser);
                }
            }

            @Override
            public void onFail(Throwable throwable, int errorCode) {
                if (callback != null) {
                    callback.onLoginFailed(errorCode);
                }
                // Failure metrics are likewise skipped for binds; the callback is told first, then
                // the failure is logged.
                if (!toBind) {
                    AccountLog.logLoginFail2(4, System.currentTimeMillis() - requestStart, System.currentTimeMillis() - loginStart, 1);
                }
            }
        });
    }
}
