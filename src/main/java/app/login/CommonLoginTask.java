package app.login;

/**
 * playerID is stored in accountId and the third argument in token. run passes them to requestLogin
 * in that order.
 */
class CommonLoginTask implements Runnable {

    CommonLoginTask(LoginManager2 loginManager2, String loginType, String playerID, String accountId) {

        this.loginManager = loginManager2;
        this.type = loginType;
        this.accountId = playerID;
        this.token = accountId;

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
