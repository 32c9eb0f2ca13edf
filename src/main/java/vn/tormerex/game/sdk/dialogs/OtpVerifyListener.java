package vn.tormerex.game.sdk.dialogs;

import com.facebook.Session;

import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

/**
 * Receives the result of the OTP step that a login reply (status confirm_otp) opened.
 */
class OtpVerifyListener implements OnRegisterListener {

    final LoginResponseHandler handler;

    OtpVerifyListener( final LoginResponseHandler handler ) {
        this.handler = handler;
    }

    @Override
    public void onRegisterSuccessfull(String accessToken, String vietIdToken) {

        Utils.saveSoapAccessToken(DialogLogin.mActivity, accessToken);

        // Save viet id token
        VietTokenManager.saveVietIdToken(vietIdToken);

        // Type "2" is a Facebook login
        DialogLogin.getSoapUserInfo("2".equals(handler.connectorTask.big4Type), false, vietIdToken);
    }

    /**
     * The login dialog instance is not reachable from here: with an open Facebook session its token
     * goes to the login as type "2", otherwise there is nothing to hand on to.
     */
    @Override
    public void onRegisterFacebook() {

        Session session = Session.getActiveSession();

        if (session != null && session.getAccessToken() != null) {
            DialogLogin.vLoginConnector(true, session.getAccessToken(), "2");
        } else {
            Logger.e("OtpVerifyListener.onRegisterFacebook: no open Facebook session");
        }
    }
}
