package app.login;

import app.strings.SettingsChecker;

/**
 * Posted to the analytics handler. run sends accountId and token to requestLogin with the platform
 * login type.
 */
class PlatformLoginTask implements Runnable {

    PlatformLoginTask(LoginManager2 loginManager2, String platformId, String sdk_token) {

        this.loginManager = loginManager2;
        this.accountId = platformId;
        this.token = sdk_token;

    }

    @Override
    public void run() {

        loginManager.requestLogin(SettingsChecker.TYPE_PLATFORM, accountId, token);

    }

    final LoginManager2 loginManager;
    final String accountId;
    final String token;

}
