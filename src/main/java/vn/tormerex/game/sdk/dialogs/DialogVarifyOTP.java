/*
 * Works like DialogVarifyCode: the constructor builds and shows the dialog, then wires the
 * buttons. The OTP text is posted with otpToken on a worker thread. A status of "success" (in any
 * case) closes the dialog and passes access_token and vietid_token to registerListener; any other
 * status shows the server's message for 1500 ms. Back and the header button show DialogLogin, then
 * call the static dismiss() 500 ms later, and each dismissal calls dismissListener.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.ListRegisterControlAdapter;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;

/**
 * OTP step reached from DialogVarifyCode. The user either types the OTP, which is sent with
 * otpToken, or opens an SMS app prefilled with syntax addressed to phoneNumber.
 */
public class DialogVarifyOTP {
	/**
	 * Static, so the static dismiss() acts on whichever instance was constructed last; cleared when
	 * that dialog closes.
	 */
	private static Dialog mDialog;
	private Activity mActivity;
	/**
	 * Bound to the constructing thread's looper, and used only by showMessage to hide tvMessage
	 * later.
	 */
	Handler handler = new Handler();
	LinearLayout lnVarifyOTP;
	ImageButton imgBack;
	EditText edVarifyOTP;
	Button btnVarifyCode, btnSendSMS;
	TextView tvHeaderTitle, tvMessage, tvOtpMessage;

	public interface onDismissDialogVerifyOTPListener {
		public void onDismiss();
	}

	ListRegisterControlAdapter adapter;
	OnRegisterListener registerListener;
	Boolean isValidUsername, isValidMail;
	Boolean isValidPassword = true;
	private onDismissDialogVerifyOTPListener dismissListener;
	/**
	 * Sent with the typed OTP in varifyOTP.
	 */
	String otpToken = "";
	/**
	 * Shown once in tvOtpMessage when the dialog is built.
	 */
	String message = "";
	/**
	 * Becomes the prefilled SMS body.
	 */
	String syntax = "";
	String phoneNumber;

	public DialogVarifyOTP(Activity pActivity,
			OnRegisterListener pRegisterListener, String otp_token,
			String pMessage, String pSyntax, String phone_number,
			onDismissDialogVerifyOTPListener pDismissListener) {
		mActivity = pActivity;
		otpToken = otp_token;
		registerListener = pRegisterListener;
		Log.e("message", pMessage);
		message = pMessage;
		syntax = pSyntax;
		// When the server gives no syntax, the body falls back to "sgt <", then the defaultSyntax
		// string, then ">".
		if (TextUtils.isStringNull(pSyntax)) {
			syntax = "sgt" + " <" + pActivity.getString(R.string.defaultSyntax) + ">";
		}
		phoneNumber = phone_number;
		dismissListener = pDismissListener;
		vInit();
		initEvent();

	}

	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_varify_otp);
		mDialog.setCancelable(true);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The field is cleared only if it still points to this dialog, so a newer
				// instance's reference set in the meantime survives.
				if (mDialog == dialog) mDialog = null;
				dismissListener.onDismiss();
			}
		});
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// On key up, shows DialogLogin and closes this dialog 500 ms later. Returning
					// true for key down and key up stops the default cancel.
					if (event.getAction() != KeyEvent.ACTION_UP) return true;
					DialogLogin.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The static dismiss() closes whatever mDialog holds once the 500 ms
							// are up, or does nothing if that dialog has already been cleared.
							dismiss();
						}
					}, 500L);
					return true;
				default:
					return false;
				}

			}
		});

		edVarifyOTP = mDialog.findViewById(R.id.edVarifyOTP);

		edVarifyOTP.setOnTouchListener(new View.OnTouchListener() {
			// tat DialogLogin khi click vao EditText
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				DialogLogin.hide();
				return false;
			}
		});

		lnVarifyOTP = mDialog.findViewById(R.id.lnVarifyOTP);
		ColorUtils.vSetHintColor(mActivity, edVarifyOTP);
		ScreenUtils.vSetPadding(mActivity, lnVarifyOTP);
		btnVarifyCode = mDialog.findViewById(R.id.btSendOtp);
		btnSendSMS = mDialog.findViewById(R.id.btSendSms);
		imgBack = mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.varifyOtp));

		tvMessage = mDialog.findViewById(R.id.tvMessage);
		tvOtpMessage = mDialog.findViewById(R.id.tvOtpMessage);
		// Set once here; later replies go to tvMessage instead.
		tvOtpMessage.setText(message);

	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnVarifyCode.setOnClickListener(onclick);
		btnSendSMS.setOnClickListener(onclick);
	}

	/**
	 * Dispatches by view id. The send button has no text watcher here, so it stays enabled and an
	 * empty field is sent as an empty string.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				DialogLogin.show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismiss();

					}
				}, 500L);
			}
			if (v.getId() == R.id.btSendOtp) {
				if (NetworkUtils.isInternetConnected(mActivity)) {

					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					varifyOTP();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
			}
			if (v.getId() == R.id.btSendSms) {
				// The "smsto:" VIEW intent opens an SMS app. The "address" and "sms_body" extras
				// prefill the recipient and text for apps that read them. With no app to handle
				// the intent, a toast says so and the OTP can still be typed.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// With "smsto:" as the scheme, the phone number becomes the recipient in the URI
				// itself.
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				intent.setData(uri);
				intent.putExtra("sms_body", syntax);
				intent.putExtra("address", phoneNumber);
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.vToastErrorTryAgain(mActivity);
				}
			}
		}
	};

	/**
	 * Same timing as in the code dialog: it slides in, and after time ms slides out and is set to
	 * GONE; earlier hides are not cancelled.
	 */
	void showMessage(int time) {
		Animation a = AnimationUtils
				.loadAnimation(mActivity, R.anim.slide_down_in);

		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.startAnimation(a);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Animation a = AnimationUtils.loadAnimation(mActivity,
						R.anim.slide_up_out);

				tvMessage.startAnimation(a);
				tvMessage.setVisibility(View.GONE);
			}
		}, time);

	}

	/**
	 * Unlike varify, only "status" is read here, not "error_code". A missing status or token key
	 * throws, which the catch turns into the registerFail toast.
	 */
	void varifyOTP() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject data = APIConnector.varifyOTPCode(mActivity,
						edVarifyOTP.getText().toString(), otpToken);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								String status = data.getString("status");
								if (status.equalsIgnoreCase("success")) {
									// Dismissing runs dismissListener.onDismiss() before the register
									// callback fires.
									dismiss();
									// Read after dismiss(), so a missing token key shows the
									// failure toast with the dialog already closed.
									String accessToken = data
											.getString("access_token");
									String vietToken = data
											.getString("vietid_token");
									registerListener.onRegisterSuccessfull(
											accessToken, vietToken);
								} else {
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							} else {
								ToastUtils
										.vToastShort(
												mActivity,
												mActivity
														.getString(R.string.registerFail));
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
									.vToastShort(mActivity, mActivity
											.getString(R.string.registerFail));

						}
					}
				});

			}
		}).start();

	}

	/**
	 * Does nothing when no dialog was built, or when the last one has been dismissed and cleared.
	 */
	public static void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
