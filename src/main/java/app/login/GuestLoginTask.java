/*
 * Handler task for guestLogin: run calls requestLogin with the guest type, an empty account id and
 * the stored token.
 */
package app.login;

import app.strings.SettingsChecker;

class GuestLoginTask implements Runnable {

    GuestLoginTask(LoginManager2 loginManager, String token) {

        this.loginManager = loginManager;
        this.token = token;

    }

    @Override
    public void run() {

        loginManager.requestLogin(SettingsChecker.TYPE_GUEST, "", token);

    }

    final LoginManager2 loginManager;
    final String token;

}
