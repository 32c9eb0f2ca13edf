/*
 * Shows a full-screen phone registration dialog over Utils.listControlRegisterByPhone, reusing the
 * email dialog's layout with the main button relabelled to get a code and the switch button
 * relabelled to email. Construction, event wiring, the back key and the static dialog field follow
 * the same pattern as the email dialog. Pressing the main button posts the form through
 * APIConnector.registerByPhone on a background thread. On the UI thread, error_code 0 swaps this
 * dialog for code verification with the returned active token; any other code shows the server
 * message in a banner.
 */
package vn.tormerex.game.sdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.ListRegisterControlAdapter;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

public class DialogRegisterByPhone {

	private Activity mActivity;
	Button btnRegister, btnRegisterByFacebook, btnRegisterByMail;
	Boolean isValidUsername, isValidPassword = true, isValidMail;
	/**
	 * Static, so a newer instance overwrites it, and both the delayed dismiss runnables and the
	 * static dismiss reach only the latest dialog.
	 */
	private static Dialog mDialog;
	ImageButton imgBack;
	OnRegisterListener registerListener;
	ListView lvlistControl;
	ListRegisterControlAdapter adapter;
	TextView tvHeaderTitle, tvMessage, tvContentPolicy;
	LinearLayout lnRegisterContainer;
	OnDialogDismissListenerByPhone onDialogDismissByPhone;
	/**
	 * Created with the object on the constructing thread's looper; showMessage posts the banner
	 * hide through it.
	 */
	Handler handler = new Handler();

	public interface OnDialogDismissListenerByPhone {
		void onDismiss();
	}

	/**
	 * One listener for all five clickable views, chosen by view id; the ids differ, so each click
	 * runs one branch.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				// The login dialog appears first and this dialog closes 500 ms later, leaving no
				// gap with neither on screen.
				DialogLogin.show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mDialog.dismiss();
					}
				}, 500);
			}
			if (v.getId() == R.id.btnRegister) {
				// Unlike the email dialog, no check for an encoded space runs here; only
				// connectivity gates the request.
				if (NetworkUtils.isInternetConnected(mActivity)) {
					DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
					register();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
			}
			if (v.getId() == R.id.btnRegisterByPhoneOrMail) {
				// The id is shared with the email dialog's switch button; here it leads to email
				// registration, whose dismissal returns to login.
				mDialog.dismiss();
				new DialogRegisterByMail(mActivity, registerListener, new DialogRegisterByMail.OnDialogDismissListener() {
					@Override
					public void onDismiss() {
						DialogLogin.show();
					}
				});
			}
			if (v.getId() == R.id.btnRegisterByFacebook) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					mDialog.dismiss();
					registerListener.onRegisterFacebook();
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
			}
			if (v.getId() == R.id.tvContentPolicy) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					new DialogContentPolicy(mActivity);
				} else {
					ToastUtils.vToastErrorNetwork(mActivity);
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	public DialogRegisterByPhone(Activity activity, OnRegisterListener registerListener, OnDialogDismissListenerByPhone onDialogDismissByPhone) {
		mActivity = activity;
		this.registerListener = registerListener;
		this.onDialogDismissByPhone = onDialogDismissByPhone;
		vInit();
		initEvent();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void vInit() {
		// Overwrites the static reference, so earlier phone dialogs can no longer be closed
		// through dismiss.
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_register);
		mDialog.setCancelable(true);

		// Shown before the dismiss and key listeners are attached and before the views are looked
		// up.
		mDialog.show();

		// on Dismiss dialog
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including a successful get-code reply and a switch to
				// email.
				onDialogDismissByPhone.onDismiss();
			}
		});

		// Back press
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				boolean handled = false;
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						// Acts on key up alone; key down is consumed too, so no default cancel.
						if (keyEvent.getAction() != KeyEvent.ACTION_UP) return true;
						DialogLogin.show();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mDialog.dismiss();
							}
						}, 500);
						handled = true;
						break;
					}
					default:
						break;
				}
				return handled;
			}
		});

		lvlistControl = mDialog.findViewById(R.id.lvlistControl);
		ScreenUtils.vSetPadding(mActivity, lvlistControl);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.list_footer_register_by_mail_or_phone, lvlistControl, false);
		btnRegister = footer.findViewById(R.id.btnRegister);
		// The shared footer's register button is relabelled, since this flow first requests a
		// code.
		btnRegister.setText(mActivity.getString(R.string.getCode));
		btnRegisterByFacebook = footer.findViewById(R.id.btnRegisterByFacebook);
		btnRegisterByMail = footer.findViewById(R.id.btnRegisterByPhoneOrMail);
		btnRegisterByMail.setText(R.string.email);

		// The adapter enables the main button only while every row's data passes its checks.
		adapter = new ListRegisterControlAdapter(Utils.listControlRegisterByPhone, mActivity, new OnDataRegisterSuccess() {
			@Override
			public void checkDataOk() {
				btnRegister.setEnabled(true);
			}
			@Override
			public void checkDataFail() {
				btnRegister.setEnabled(false);
			}
		});
		// The Facebook button stays visible only if the login parameter string contains
		// "facebook".
		if (!Utils.getLoginBig4Param(mActivity).contains("facebook")) {
			btnRegisterByFacebook.setVisibility(View.GONE);
		}
		// The footer must be added before setAdapter on older ListView versions.
		lvlistControl.addFooterView(footer);
		lvlistControl.setAdapter(adapter);
		imgBack = mDialog.findViewById(R.id.ibHeaderLeft);
		tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.register));
		tvMessage = mDialog.findViewById(R.id.tvMessage);
		tvContentPolicy = mDialog.findViewById(R.id.tvContentPolicy);
	}

	void initEvent() {
		imgBack.setOnClickListener(onclick);
		btnRegister.setOnClickListener(onclick);
		btnRegisterByMail.setOnClickListener(onclick);
		tvContentPolicy.setOnClickListener(onclick);
		btnRegisterByFacebook.setOnClickListener(onclick);
	}

	/**
	 * Slides the banner in and hides it after time milliseconds; each call posts its own hide.
	 */
	void showMessage(int time) {
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down_in);
		tvMessage.setVisibility(View.VISIBLE);
		tvMessage.startAnimation(animation);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up_out);
				tvMessage.startAnimation(animation);
				tvMessage.setVisibility(View.GONE);
			}
		}, time);
	}

	/*
	 * Gui request dang ky qua server
	 */
	@SuppressLint("NewApi")
	void register() {
		// The network call stays off the UI thread; results are applied through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				final JSONObject data = APIConnector
						.registerByPhone(mActivity, adapter.getListControl());

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								// A missing or non-integer key throws JSONException and ends in
								// the generic failure toast below.
								int errorcode = data.getInt("error_code");
								if (errorcode == 0) {
									// The active token is passed to the code verification dialog,
									// which is opened after this one is dismissed.
									String activeToken = data.getString("active_token");
									String message = data.getString("message");
									ToastUtils.vToastShort(mActivity, message);
									mDialog.dismiss();
									new DialogVarifyCode(mActivity,
											registerListener, activeToken, new DialogVarifyCode.onDismissDialogVerifyCodeListener() {
										@Override
										public void onDismiss() {
											DialogLogin.show();
										}
									});
								} else {
									// A nonzero code leaves the form open so the user can correct
									// it, showing the server message for 1.5 seconds.
									String message = data.getString("message");
									tvMessage.setText(message);
									showMessage(1500);
								}
							} else {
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
	 * Closes the last built phone dialog; safe to call before any was created, since null is
	 * checked.
	 */
	public static void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
