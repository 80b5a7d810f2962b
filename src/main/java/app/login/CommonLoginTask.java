package app.login;

/**
 * Posted to the analytics handler. run sends accountId and token to requestLogin with the given
 * login type.
 */
class CommonLoginTask implements Runnable {

    CommonLoginTask(LoginManager2 loginManager, String loginType, String accountId, String token) {

        this.loginManager = loginManager;
        this.type = loginType;
        this.accountId = accountId;
        this.token = token;

    }

    @Override
    public void run() {

        loginManager.requestLogin(type, accountId, token);

    }

    final LoginManager2 loginManager;
    final String type;
    final String accountId;
    final String token;

}
