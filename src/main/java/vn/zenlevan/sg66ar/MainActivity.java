/*
 * Connects a Unity game to a login and payment SDK. Unity calls the public methods. Login, logout
 * and payment each post a message code from 1 to 3 to a handler, which starts the matching SDK
 * flow. User config and the floating button calls run straight away on the calling thread. SDK
 * listeners send results back to Unity's "App" object through UnitySendMessage. The SDK object is
 * created in onCreate, and each lifecycle callback is passed on to it after the superclass call.
 */
package vn.zenlevan.sg66ar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.utils.Logger;

public class MainActivity extends UnityPlayerActivity{
	
	public static String TAG = "Unity";
	private SohaSDK mSohaSDK;
	private Activity mActivity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "on create");
		
		// Every bridge and lifecycle method dereferences this field, so none of them may run
		// before onCreate has set it.
		mSohaSDK = new SohaSDK(this);
		
		Log.v(TAG, "Finish create");
	}

	// Runs the SDK calls requested from Unity on the activity's thread
	private Handler mainhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown by an SDK call is caught and printed, so it never leaves the
			// handler. A code outside 1 to 3 does nothing.
			try {
				switch (msg.what) {
				case 1:
					Log.v(TAG, "start initlogin method in java");
					vInitLogin();
					break;

				case 2:
					Log.v(TAG, "start inlogout method in java");
					vInitLogout();
					break;
				case 3:
					Log.v(TAG, "start pay method in java");
					vInitPayment();
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};	
	
	public void SohaInitLogin() {
		// Posting the code, rather than calling vInitLogin directly, makes login start on the
		// looper the handler was bound to when the activity was constructed.
		Message msg = Message.obtain();
		msg.what = 1;
		mainhandler.sendMessage(msg);
	}

	public void SohaInitLogout() {
		Message msg = Message.obtain();
		msg.what = 2;
		mainhandler.sendMessage(msg);
	}

	public void SohaSetUserConfig(String infoString) throws JSONException {
		Log.v(TAG, "start setUserConfig method in java");
		// The input is a JSON string such as
		// {"roleId":"7","roleLevel":"30","serverId":"2","serverName":"S2"}. If any of the four
		// keys is missing, getString throws JSONException before the SDK is updated.
		JSONObject obj = new JSONObject(infoString);
		Log.v(TAG,obj.toString());
		
		
		String roleId = obj.getString("roleId");
		String roleLevel = obj.getString("roleLevel");
		String serverId = obj.getString("serverId");
		
		String serverName = obj.getString("serverName");
		
		
		// The argument order differs from the order the values were read: serverId, then roleId,
		// then an empty string, then roleLevel.
		mSohaSDK.setUserConfig(serverId,roleId,"",roleLevel);
	}

	public void SohaInitPayment() {
		Message msg = Message.obtain();
		msg.what = 3;
		mainhandler.sendMessage(msg);
	}

	public void SohaShowMysohaButton() {
		// This runs on whatever thread Unity calls from; it does not go through mainhandler.
		SohaSDK.showMysohaButton(mActivity);
	}

	public void SohaHideMysohaButton() {
		SohaSDK.hideMysohaButton();
	}

	private Handler handle = new Handler();

	private void vInitLogin() {
		Log.v(TAG, "in vInitLogin method in java");
		mSohaSDK.login(mLoginListener);
	}

	private void vInitLogout() {
		mSohaSDK.logout(mLogoutListener);
	}

	private void vInitPayment() {
		mSohaSDK.pay(mOnPayListener);
	}

	private DialogLogin.OnLoginListener mLoginListener = new DialogLogin.OnLoginListener() {
		@Override
		public void onLoginSuccessful(final String userId, final String accessToken) {
			Log.v(TAG, "login success");
			SohaSDK.showMysohaButton(mActivity);
			
			// Only the user id is sent to Unity; the access token stays in Java.
			UnityPlayer.UnitySendMessage("App","U3D_loginCallBack", userId);
		}

		@Override
		public void onLoginFailed(String reason) {

			// A failed login is only logged, so Unity gets no callback.
			Log.v(TAG, "login fail , reason = " + reason);
		}
	};

	private DialogLogin.OnLogoutListener mLogoutListener = new DialogLogin.OnLogoutListener() {
		@Override
		public void onLogoutSuccessful() {
			Log.v(TAG, "logout success");
			// The logout callback carries an empty payload.
			UnityPlayer.UnitySendMessage("App","U3D_logOutCallBack", "");
		}
	};
	
	/**
     * Listener for payment which is pay transact on server and your game server.
     */
    private DialogPayment.OnPayServerSideListener mOnPayListener = new DialogPayment.OnPayServerSideListener() {
        @Override
        public void onPaySuccessful(final String orderId, final DialogPayment.OnTransactInGameListener onTransactInGameListener) {
            Log.i("Payment successful", "orderId=" + orderId);
            // Waits 2000 ms before confirming the in-game transaction with the same order id.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTransactInGameListener.onFinished(orderId);
                    Log.v(TAG, "pay success");
                }
            }, 2000);
        }

        @Override
        public void onPayFailed() {
            Log.v(TAG, "pay fail");
        }

        @Override
        public void onDismissDialog() {
            Log.v(TAG, "dismiss dialog");
        }
    };


	@Override
	protected void onPause() {
		super.onPause();
		mSohaSDK.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSohaSDK.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSohaSDK.onNewIntent(intent);

		// The token extra is read, but only whether it is present is logged.
		if (intent.getExtras() != null) {
			String soapAccessToken = intent.getExtras().getString("vcc.com.zenlevan.EXTRA_TOKEN");
			Logger.e("accesstoken=" + (soapAccessToken != null ? "[redacted]" : null));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSohaSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSohaSDK.onDestroy();
	}
}
