// Stand-in for Twitter Kit (a sign-in service). authorize opens Twitter's authorization screen for
// a result (request code 140); the person there answers: RESULT_OK with the extra "screen_name"
// signs that user in with a token and secret made from the consumer key and the name,
// RESULT_CANCELED (or no name) fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {
    public static final int AUTHORIZE_REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.AUTHORIZE";
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE)
                .putExtra("consumer_key", Twitter.getInstance().getTwitterAuthConfig().getConsumerKey()), AUTHORIZE_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        String name = data == null ? null : data.getStringExtra("screen_name");
        if (resultCode != Activity.RESULT_OK || name == null || name.isEmpty()) {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
            return;
        }
        String key = Twitter.getInstance().getTwitterAuthConfig().getConsumerKey();
        String token = UUID.nameUUIDFromBytes((key + ":" + name).getBytes()).toString();
        String secret = UUID.nameUUIDFromBytes((name + ":" + key).getBytes()).toString();
        pending.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
    }
}
