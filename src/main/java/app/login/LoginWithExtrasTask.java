/*
 * Holds the arguments of postLoginWithExtras until run executes on the analytics handler thread.
 * The extras map is kept by reference, so changes the caller makes before run are sent.
 */
package app.login;

import java.util.Map;

/**
 * Posted to the analytics handler. run sends token, extra, accountId and the extras to
 * requestLoginWithExtras.
 */
class LoginWithExtrasTask implements Runnable {

    LoginWithExtrasTask(LoginManager2 loginManager, String loginType, String token, String extra, String accountId, Map extras) {

        this.loginManager = loginManager;
        this.type = loginType;
        this.token = token;
        this.extra = extra;
        this.accountId = accountId;
        this.extras = extras;

    }

    @Override
    public void run() {

        loginManager.requestLoginWithExtras(type, token, extra, accountId, extras);

    }

    final LoginManager2 loginManager;
    final String type;
    final String token;
    final String extra;
    final String accountId;
    final Map extras;

}
