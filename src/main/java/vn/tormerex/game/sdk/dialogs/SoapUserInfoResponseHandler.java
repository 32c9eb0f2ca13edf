/*
 * Handles the user-info response after a login, a registration or a stored-token check; it must
 * run on the UI thread because it shows toasts and dismisses the dialog. On success it saves the
 * user id and name, updates the viet id token according to the Facebook and registration flags,
 * greets the user, notifies the listener and dismisses the login dialog. On a failure status it
 * clears the stored access token, shows the message, and shows the login dialog once the icon load
 * ends, so a rejected stored token falls back to manual login. A null response or a parse error is
 * reported to the listener.
 */
package vn.tormerex.game.sdk.dialogs;

import android.graphics.Bitmap;
import android.widget.Toast;

import org.json.JSONObject;

import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;
import vn.tormerex.game.sdk.utils.VietTokenManager2;

class SoapUserInfoResponseHandler implements Runnable {

    final SoapUserInfoTask userInfoTask;
    private final String apiResponse;
    private final boolean isLoginFacebook;
    private final boolean isFromRegister;
    private final String vietToken;

    SoapUserInfoResponseHandler( final SoapUserInfoTask task, final String apiResponse, final boolean isLoginFacebook,
                                 final boolean isFromRegister, final String vietToken ) {

        this.userInfoTask = task;
        this.apiResponse = apiResponse;
        this.isLoginFacebook = isLoginFacebook;
        this.isFromRegister = isFromRegister;
        this.vietToken = vietToken;

    }

    @Override
    public void run() {

        if (apiResponse != null) {
            try {

                JSONObject jsonObject = new JSONObject(apiResponse);

                // get returns an Object that is compared with equals, so a status that is not a
                // string counts as a failure.
                if (jsonObject.get("status").equals("success")) {
                    JSONObject mUserInfo = jsonObject.getJSONObject("user_info");

                    String userId = mUserInfo.getString("id");
                    String username = mUserInfo.getString("username");
                    String email = mUserInfo.getString("email");

                    Utils.saveUserId(DialogLogin.mActivity, mUserInfo.getString("id"));
                    Utils.saveUserName(DialogLogin.mActivity, mUserInfo.getString("username"));

                    // Save viet token
                    if (isLoginFacebook || isFromRegister) {

                        // Save viet id token
                        VietTokenManager.saveVietIdToken(email);

                    } else {

                        // Delete viet id token
                        VietTokenManager.deleteVietIdToken(email);
                    }

                    if (!TextUtils.isStringNull(vietToken)) {

                        // Save data for viet token 2
                        VietTokenManager2.vSaveUser(userId, vietToken, email);
                    }

                    DialogLogin.showHelloDialog(username);

                    // Notify login success
                    DialogLogin.mOnLoginListener.onLoginSuccessful(userId, Utils.getSoapAccessToken(DialogLogin.mActivity));

                    // Cleared after a success, so a later DialogLogin construction passes its
                    // config check only if a token is stored.
                    if (SohaSDK.isInitedInfo) {
                        SohaSDK.isInitedInfo = false;
                    }

                    DialogLogin.mDialog.dismiss();

                    // Show warning button
                    if (Utils.isEnableWarningAge(DialogLogin.mActivity)) {

                        // Init warning button
                        SohaSDK.showWarningButton(DialogLogin.mActivity);
                    }

                } else {//HANDLE FAIL

                    // Clearing the token makes the next vLogin show the dialog instead of retrying
                    // the rejected token.
                    Utils.saveSoapAccessToken(DialogLogin.mActivity, "");

                    // Get message fail response
                    String message = jsonObject.getString("message");
                    Toast.makeText(DialogLogin.mActivity, message, Toast.LENGTH_SHORT).show();

                    // Load photo game icon after fail
                    PhotoLoader.loadPhotoOrigin(Utils.getIconGame(DialogLogin.mActivity), DialogLogin.ivGameIcon, DialogLogin.mActivity, new PhotoLoader.OnImageLoaderBitmapListener() {

                        @Override
                        public void onImageLoaded(Bitmap loadedBitmap) {

                            // Set image login then show dialog
                            DialogLogin.ivGameIcon.setImageBitmap(loadedBitmap);
                            DialogLogin.ivGameIcon2.setImageBitmap(loadedBitmap);
                            DialogLogin.mDialog.show();
                        }

                        @Override
                        public void onImageLoadFailed() {
                            DialogLogin.mDialog.show();
                        }
                    });
                }

            } catch (Exception e) {
                // Any exception in either branch, including one thrown by the listener, is
                // reported as a JSON parse failure.
                DialogLogin.mOnLoginListener.onLoginFailed("Cannot parse the JSON data");
                e.printStackTrace();
            }
        } else {
            DialogLogin.mOnLoginListener.onLoginFailed("Cannot connect to server");
        }
    }
}
