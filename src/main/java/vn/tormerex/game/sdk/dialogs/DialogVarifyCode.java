/*
 * Shows a full-screen dialog where the user types a verification code, and runs one registration
 * step from it. The code is posted with activeToken on a worker thread, and the JSON reply is
 * handled back on the UI thread. On success, either the tokens go to registerListener, or, when
 * the status is "confirm_otp", this dialog closes and DialogVarifyOTP opens. "Send again" reruns
 * phone registration and keeps the new active token. Back and the header button show DialogLogin
 * before closing, and every dismissal calls dismissListener. vInit must run before initEvent,
 * because initEvent uses the views that vInit looks up.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogVarifyCode {
	/**
	 * Static, so the static dismiss() acts on the dialog of the most recently constructed
	 * instance; the reference is kept after that dialog closes.
	 */
	private static Dialog mDialog;
	private Activity mActivity;
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, and showMessage
	 * posts its hide step here, so the object has to be built on the UI thread.
	 */
	Handler handler = new Handler();
	LinearLayout lnVarifyCode;
	ImageButton imgBack;
	EditText edVarifyCode;
	Button btnVarifyCode,btnSendCodeAgain;
	TextView tvHeaderTitle,tvMessage;
	public interface onDismissDialogVerifyCodeListener {
		public void onDismiss();
	}
	ListRegisterControlAdapter adapter;
	OnRegisterListener registerListener;
	 Boolean isValidUsername,isValidMail;
	    Boolean isValidPassword=true;
	    private onDismissDialogVerifyCodeListener dismissListener;
	    /**
	     * Sent with every verify request; a successful resend replaces it, so later verifications
	     * use the newest token.
	     */
	    String activeToken="";
	    
	/**
	 * Building the object also shows the dialog, so callers need no separate show call.
	 */
	public DialogVarifyCode(Activity pActivity, OnRegisterListener pRegisterListener,String active_token, onDismissDialogVerifyCodeListener pDismissListener) {
		mActivity = pActivity;
		activeToken=active_token;
		registerListener = pRegisterListener;
		dismissListener = pDismissListener;
		vInit();
		initEvent();
		
	}

	public void vInit() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_varify_code);
		mDialog.setCancelable(true);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mDialog.show();
		// Attached after show(), yet it still fires for every later dismissal, including the one
		// that opens the OTP dialog.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissListener.onDismiss();
			}
		});
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back (on key up) shows DialogLogin first and closes this dialog 500 ms later.
					// Returning true for key down and key up consumes the key so the default cancel
					// does not close it immediately.
					if (event.getAction() != KeyEvent.ACTION_UP) return true;
					DialogLogin.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mDialog.dismiss();
						}
					}, 500L);
					return true;
				default:
					return false;
				}

				
			}
		});
		
		edVarifyCode=mDialog.findViewById(R.id.edVarifyCode);
		
		// Returning false lets the EditText still take focus and place the cursor after
		// DialogLogin is hidden.
		edVarifyCode.setOnTouchListener(new View.OnTouchListener() {
			// tat DialogLogin khi click vao EditText
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							DialogLogin.hide();
							return false;
						}
					});
			
		
		lnVarifyCode=mDialog.findViewById(R.id.lnVarifyCode);
		ColorUtils.vSetHintColor(mActivity, edVarifyCode);
		ScreenUtils.vSetPadding(mActivity, lnVarifyCode);
		btnVarifyCode=mDialog.findViewById(R.id.btVarify);
		btnSendCodeAgain=mDialog.findViewById(R.id.btSendCodeAgain);
		imgBack=mDialog.findViewById(R.id.ibHeaderLeft);		
		tvHeaderTitle=mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.varify));
		
		tvMessage=mDialog.findViewById(R.id.tvMessage);	

		// The watcher turns the verify button on while the field has at least one character and
		// off again when it is emptied.
		edVarifyCode.addTextChangedListener(mTextWatcher);

		// Starts disabled because the field is empty, so an empty code cannot be sent through the
		// button.
		btnVarifyCode.setEnabled(false);
		
	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnVarifyCode.setOnClickListener(onclick);
		btnSendCodeAgain.setOnClickListener(onclick);
	}

	/**
	 * One listener serves all three buttons, dispatched by view id. Verify and resend check
	 * connectivity first; the loading dialog is shown only when connected, and it is closed later
	 * by the request's UI-thread callback. Otherwise a network error toast appears and no request
	 * is made.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				DialogLogin.show();
				// The 500 ms delay lets DialogLogin appear before this dialog closes and fires
				// dismissListener.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
					}
				}, 500L);
			}
			if (v.getId() == R.id.btVarify) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					DialogUtils.vDialogLoadingShowProcessing(mActivity,false);
					varify();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
				
			}
			if (v.getId() == R.id.btSendCodeAgain) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					DialogUtils.vDialogLoadingShowProcessing(mActivity,false);
					sendCodeAgain();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
				
			}
		}
	};

	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (edVarifyCode.getText().length() > 0) {
				btnVarifyCode.setEnabled(true);
			
			}else{
				btnVarifyCode.setEnabled(false);
			}

			
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Slides tvMessage in, then after time ms slides it out and hides it. Each call posts its own
	 * hide and does not cancel earlier ones.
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
	 * Reruns registerByPhone on a new thread using the stored register controls. If error_code is
	 * 0, the new active_token is stored and the message is shown for 1500 ms. Other codes show
	 * only the message. A null reply, a missing key or a non-numeric error_code ends in the
	 * registerFail toast.
	 */
	void sendCodeAgain(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject data = APIConnector.registerByPhone(mActivity, Utils.listControlRegisterByPhone);
				
				mActivity.runOnUiThread(new Runnable() {
					
					
					@Override
					public void run() {
						try {
							// Done first so the loading dialog closes whatever the outcome, even
							// when a later getString throws.
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								int error_code = data.getInt("error_code");
								if (error_code == 0) {
								
									activeToken = data.getString("active_token");
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}else{
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							}else{
								ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.registerFail));
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.registerFail));
							
						}
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * The code text is read inside the worker thread when it runs, not at the moment of the click.
	 */
	void varify(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject data = APIConnector.varifyCode(mActivity, edVarifyCode.getText().toString(), activeToken);
				mActivity.runOnUiThread(new Runnable() {
					
					
					@Override
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								int error_code = data.getInt("error_code");
								if (error_code == 0) {
									String status = data.getString("status");
									// The status is trimmed and compared ignoring case, so "
									// CONFIRM_OTP " takes the OTP branch; any other status counts
									// as registration complete.
									if(!status.trim().equalsIgnoreCase("confirm_otp")){
										// Dismissing first runs dismissListener.onDismiss() before
										// registerListener gets the tokens.
										mDialog.dismiss();
										String accessToken=data.getString("access_token");
										String vietToken=data.getString("vietid_token");
										registerListener.onRegisterSuccessfull(accessToken, vietToken);
									}else{
										// Dismissing fires dismissListener.onDismiss() before the OTP
										// dialog is created.
										mDialog.dismiss();
										String otp_token = data.getString("otp_token");
										String message = data.getString("message");
										String syntax = data.getString("syntax");
										String phone_number=data.getString("phone_number");
										new DialogVarifyOTP(mActivity, registerListener, otp_token, message, syntax,phone_number,new DialogVarifyOTP.onDismissDialogVerifyOTPListener() {
											
											@Override
											public void onDismiss() {
												// Closing the OTP dialog in any way brings the login
												// dialog back.
												DialogLogin.show();
											}
										});
									}
								}else{
									String message = data.getString("message");
									tvMessage.setText(message);						
									showMessage(1500);
								}
							}else{
								ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.registerFail));					
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.registerFail));
							
						}
					}
				});
				
			}
		}).start();

	}
	
	/**
	 * Does nothing before any instance has been built.
	 */
	public static void dismiss() {
		if (mDialog != null ) {
			mDialog.dismiss();
		}
	}

}
