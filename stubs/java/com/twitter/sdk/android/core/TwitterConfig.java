// Stand-in for Twitter Kit (a sign-in service): the consumer key and secret come from the app's
// manifest meta-data com.twitter.sdk.android.CONSUMER_KEY and CONSUMER_SECRET.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TwitterConfig {
    final TwitterAuthConfig authConfig;

    private TwitterConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The flag is ignored here; in Twitter Kit it turns on debug logging.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            Bundle meta = null;
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                meta = ai.metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            String key = meta == null ? "" : meta.getString("com.twitter.sdk.android.CONSUMER_KEY", "");
            String secret = meta == null ? "" : meta.getString("com.twitter.sdk.android.CONSUMER_SECRET", "");
            return new TwitterConfig(new TwitterAuthConfig(key, secret));
        }
    }
}
