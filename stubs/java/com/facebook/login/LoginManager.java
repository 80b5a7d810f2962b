// Stand-in for the Facebook SDK (a sign-in service). A login opens Facebook's login screen for a
// result (request code 64206); the person there answers: RESULT_OK with the extra "user_id" logs
// that Facebook user in with a token made from the app id and the user, RESULT_CANCELED cancels,
// and RESULT_OK without a user is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 3600 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Results) callbackManager).callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((Results) callbackManager).callback = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("app_id", FacebookSdk.getApplicationId())
                .putExtra("permissions", String.join(",", permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** What CallbackManager.Factory makes: it turns the login screen's answer into a result. */
    public static class Results implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
                return false;
            }
            String userId = data == null ? null : data.getStringExtra("user_id");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (userId == null || userId.isEmpty()) {
                callback.onError(new FacebookException("Login failed: no user"));
            } else {
                String appId = FacebookSdk.getApplicationId();
                String token = "EAA" + UUID.nameUUIDFromBytes((appId + ":" + userId).getBytes()).toString().replace("-", "");
                AccessToken accessToken = new AccessToken(token, appId, userId, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
            return true;
        }
    }
}
