/*
 * Handler task posted by platformLogin; run sends the stored platform id as account id and the
 * player id as token to requestLogin with the platform type.
 */
package app.login;

import app.strings.SettingsChecker;

class PlatformLoginTask implements Runnable {

    PlatformLoginTask(LoginManager2 loginManager, String accountId, String token) {

        this.loginManager = loginManager;
        this.accountId = accountId;
        this.token = token;

    }

    @Override
    public void run() {

        loginManager.requestLogin(SettingsChecker.TYPE_PLATFORM, accountId, token);

    }

    final LoginManager2 loginManager;
    final String accountId;
    final String token;

}
