package app.login;

import java.util.Map;

/**
 * The fields are filled out of parameter order: accountId goes to token, vipLevel to extra and
 * createTime to accountId. run then passes them by position as loginTime, vipLevel and createTime.
 */
class LoginWithExtrasTask implements Runnable {

    LoginWithExtrasTask(LoginManager2 loginManager2, String loginType, String accountId, String vipLevel, String createTime, Map extras) {

        this.loginManager = loginManager2;
        this.type = loginType;
        this.token = accountId;
        this.extra = vipLevel;
        this.accountId = createTime;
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
