package vn.tormerex.game.sdk.dialogs;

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
     * The OTP step offers no Facebook login: nothing to hand on to.
     */
    @Override
    public void onRegisterFacebook() {
    }
}
