package vn.tormerex.game.sdk.dialogs;

import vn.tormerex.game.sdk.server.APIConnector;

/**
 * Sends the login to the server on a worker thread, then hands the reply to LoginResponseHandler on
 * the UI thread. Username and password are read from the login form when it is built (UI thread).
 */
class LoginConnectorTask implements Runnable {

    final boolean isLoginBig4;
    final String big4AccessToken;
    final String big4Type;
    private final String username;
    private final String password;

    LoginConnectorTask( final boolean isLoginBig4, final String big4AccessToken, final String big4Type ) {

        this.isLoginBig4 = isLoginBig4;
        this.big4AccessToken = big4AccessToken;
        this.big4Type = big4Type;

        if (!isLoginBig4 && DialogLogin.etEmailPhone != null && DialogLogin.etPassword != null) {
            this.username = DialogLogin.etEmailPhone.getText().toString().trim();
            this.password = DialogLogin.etPassword.getText().toString();
        } else {
            this.username = "";
            this.password = "";
        }
    }

    @Override
    public void run() {

        DialogLogin.jsonObjectLogin = APIConnector.login(DialogLogin.mActivity, isLoginBig4, big4AccessToken, big4Type, username, password);

        DialogLogin.mActivity.runOnUiThread(new LoginResponseHandler(this, big4Type));
    }
}
