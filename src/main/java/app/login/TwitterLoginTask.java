package app.login;

import app.strings.SettingsChecker;

/** Sends a Twitter login trace: the Twitter account as JSON is the account id, the player the token. */
class TwitterLoginTask implements Runnable {
    TwitterLoginTask(LoginManager2 loginManager, String playerId, String twitterInfo) {
        this.loginManager = loginManager;
        this.accountId = twitterInfo;
        this.token = playerId;
    }

    @Override
    public void run() {
        loginManager.requestLogin(SettingsChecker.TYPE_TWITTER, accountId, token);
    }

    final LoginManager2 loginManager;
    final String accountId;
    final String token;
}
