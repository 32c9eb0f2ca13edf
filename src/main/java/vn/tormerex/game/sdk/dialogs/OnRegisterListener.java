package vn.tormerex.game.sdk.dialogs;

/**
 * Result of a registration (or of an OTP step): the new tokens, or the switch to Facebook.
 */
public interface OnRegisterListener {

    public void onRegisterSuccessfull(String accessToken, String vietIdToken);

    public void onRegisterFacebook();
}
