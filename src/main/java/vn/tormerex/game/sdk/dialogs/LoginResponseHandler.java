/*
 * Processes the connector's login response stored in DialogLogin.jsonObjectLogin; it must run on
 * the UI thread because it touches views and creates a Handler. A success status saves the access
 * token and any viet id token, then fetches user info, with the Facebook flag set only for type
 * "2". A confirm_otp status opens the OTP dialog. Any other status shows the server's message in
 * tvError for three seconds. A null response or a parse error is reported to the login listener,
 * and in every case the loading dialog is dismissed at the end.
 */
package vn.tormerex.game.sdk.dialogs;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import org.json.JSONException;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

class LoginResponseHandler implements Runnable {

    final LoginConnectorTask connectorTask;

    private final String big4Type;

    LoginResponseHandler( final LoginConnectorTask task, final String big4Type ) {

        this.connectorTask = task;
        this.big4Type = big4Type;

    }

    public void run() {

        if (DialogLogin.jsonObjectLogin != null) {
            try {
                if (DialogLogin.jsonObjectLogin.getString("status").equals("success")) { //HANDLE SUCCESS

                    Utils.saveSoapAccessToken(DialogLogin.mActivity, DialogLogin.jsonObjectLogin.getString("access_token"));

                    // Init viet id token variable
                    String vietId_Token = "";

                    try {
                        // vietid_token is optional. If the key is missing, the JSONException is
                        // caught, the save is skipped and an empty string is passed on.
                        vietId_Token = DialogLogin.jsonObjectLogin.getString("vietid_token");//vietId token

                        // Save viet id token
                        VietTokenManager.saveVietIdToken(vietId_Token);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Type "2" is a Facebook login
                    if (!big4Type.equals("2")) {
                        DialogLogin.getSoapUserInfo(false, false, vietId_Token);
                    } else {
                        DialogLogin.getSoapUserInfo(true, false, vietId_Token);
                    }

                } else if (DialogLogin.jsonObjectLogin.getString("status").equals("confirm_otp")) {

                    String otpToken = DialogLogin.jsonObjectLogin.getString("otp_token");
                    String message = DialogLogin.jsonObjectLogin.getString("message");
                    String syntax = DialogLogin.jsonObjectLogin.getString("syntax");
                    String phoneNumber = DialogLogin.jsonObjectLogin.getString("phone_number");

                    // OtpVerifyListener receives this handler, and dismissing the OTP dialog makes
                    // the login layout visible again.
                    new DialogVarifyOTP(DialogLogin.mActivity, new OtpVerifyListener( this ), otpToken, message, syntax, phoneNumber, new DialogVarifyOTP.onDismissDialogVerifyOTPListener() {

                        @Override
                        public void onDismiss() {
                            DialogLogin.show();
                        }
                    });
                } else {//HANDLE FAIL

                    final TextView tvError = DialogLogin.mDialog.findViewById(R.id.tvError);
                    // The error is shown only while tvError is hidden, so a second failure within
                    // the three seconds neither restarts the message nor stacks another timer.
                    if (tvError.getVisibility() == View.GONE) {
                        tvError.setText(DialogLogin.jsonObjectLogin.getString("message"));
                        tvError.setVisibility(View.VISIBLE);
                        tvError.startAnimation(AnimationUtils.loadAnimation(DialogLogin.mActivity, R.anim.slide_down_in));

                        // Handler
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                tvError.startAnimation(AnimationUtils.loadAnimation(DialogLogin.mActivity, R.anim.slide_up_out));
                                tvError.setVisibility(View.GONE);
                            }
                        }, 3000L);
                    }
                }
            } catch (Exception e) {
                DialogLogin.mOnLoginListener.onLoginFailed("Cannot parse the JSON data");
                e.printStackTrace();
            }
        } else {
            DialogLogin.mOnLoginListener.onLoginFailed("Cannot connect to server");
        }

        // Dismiss dialog
        DialogUtils.vDialogLoadingDismiss();
    }
}
