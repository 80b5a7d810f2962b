// Stand-in for Twitter Kit (a sign-in service).
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;
    private final TwitterAuthConfig authConfig;

    private Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * Replaces any instance here; Twitter Kit keeps the first.
     */
    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config.authConfig);
    }

    public static synchronized Twitter getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }
}
