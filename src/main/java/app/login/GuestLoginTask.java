package app.login;

import app.strings.SettingsChecker;

/**
 * Posted to the analytics handler so that requestLogin runs on that thread. The account id is
 * always the empty string and the stored token is sent as the token.
 */
class GuestLoginTask implements Runnable {

    GuestLoginTask(LoginManager2 loginManager2, String sdk_token) {

        this.loginManager = loginManager2;
        this.token = sdk_token;

    }

    @Override
    public void run() {

        loginManager.requestLogin(SettingsChecker.TYPE_GUEST, "", token);

    }

    final LoginManager2 loginManager;
    final String token;

}
