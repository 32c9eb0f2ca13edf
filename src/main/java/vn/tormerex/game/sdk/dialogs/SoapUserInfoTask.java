package vn.tormerex.game.sdk.dialogs;

import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.ServiceHelper;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Fetches the user info of the saved access token on a worker thread, then hands the reply to
 * SoapUserInfoResponseHandler on the UI thread.
 */
class SoapUserInfoTask implements Runnable {

    final boolean isLoginFacebook;
    final boolean isFromRegister;
    final String vietToken;

    SoapUserInfoTask( final boolean isLoginFacebook, final boolean isFromRegister, final String vietToken ) {

        this.isLoginFacebook = isLoginFacebook;
        this.isFromRegister = isFromRegister;
        this.vietToken = vietToken;
    }

    @Override
    public void run() {

        String response = ServiceHelper.get(NameSpace.API_USER_INFO + Utils.createDefaultSOAPParams(DialogLogin.mActivity));

        DialogLogin.mActivity.runOnUiThread(new SoapUserInfoResponseHandler(this, response, isLoginFacebook, isFromRegister, vietToken));
    }
}
