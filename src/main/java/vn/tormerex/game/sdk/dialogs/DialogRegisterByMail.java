/*
 * Builds and shows a full-screen email registration dialog whose form rows come from a
 * ListRegisterControlAdapter over Utils.listControlRegisterByMail, with a footer holding the
 * register, Facebook and switch-to-phone buttons. The constructor runs vInit, which creates and
 * shows the dialog and finds its views, then initEvent, which attaches one shared click listener
 * to them. Register checks the input and the network, shows a loading dialog and posts the form on
 * a background thread. The reply is handled on the UI thread and either opens OTP verification,
 * reports success to the OnRegisterListener, or shows the server message in a banner. Every
 * dismissal is forwarded to the caller's OnDialogDismissListener.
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

public class DialogRegisterByMail {

	/**
	 * Built with the object, so it posts to the looper of the constructing thread; showMessage
	 * uses it to hide the banner later.
	 */
	Handler handler = new Handler();
	private Activity mActivity;
	Button btnRegister, btnRegisterByFacebook, btnRegisterByPhone;
	Boolean isValidUsername, isValidPassword = true, isValidMail;
	/**
	 * Static, so each new instance overwrites it, and the delayed dismiss runnables and the static
	 * dismiss act on whichever dialog was built last.
	 */
	private static Dialog mDialog;
	ImageButton imgBack;
	OnRegisterListener registerListener;
	ListView lvlistControl;
	ListRegisterControlAdapter adapter;
	TextView tvHeaderTitle, tvMessage, tvContentPolicy;
	LinearLayout lnRegisterContainer;

	OnDialogDismissListener onDialogDismissListener;

	public interface OnDialogDismissListener {
		void onDismiss();
	}

	/**
	 * Shared by all five clickable views; it branches on view id, and since the ids differ only
	 * one branch runs per click.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.ibHeaderLeft) {
				// The login dialog is shown first and this one is closed 500 ms later, so the
				// login dialog is already up when this one goes.
				DialogLogin.show();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mDialog.dismiss();
					}
				}, 500);
			}
			if (v.getId() == R.id.btnRegister) {
				// reject input that contains an encoded space
				if (!ListRegisterControlAdapter.getData().contains("%20")) {
					// The space check runs before the network test, so bad input gets the format
					// toast even when offline.
					if (NetworkUtils.isInternetConnected(mActivity)) {
						DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
						// The loading dialog opened just above is closed by register once the
						// reply reaches the UI thread.
						register();
					} else {
						ToastUtils.vToastErrorNetwork(mActivity);
					}
				} else {
					ToastUtils.vToastShort(mActivity, mActivity.getString(R.string.toastErrorRegFormat));
				}
			}
			if (v.getId() == R.id.btnRegisterByPhoneOrMail) {
				// Dismissing here fires the caller's dismiss listener before the phone dialog is
				// built; the phone dialog's own dismissal leads back to the login dialog.
				mDialog.dismiss();
				new DialogRegisterByPhone(mActivity, registerListener, new DialogRegisterByPhone.OnDialogDismissListenerByPhone() {
					@Override
					public void onDismiss() {
						DialogLogin.show();
					}
				});
			}
			if (v.getId() == R.id.btnRegisterByFacebook) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					mDialog.dismiss();
					// The dialog closes before Facebook sign-up is handed to the listener.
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
	public DialogRegisterByMail(Activity activity, OnRegisterListener registerListener, OnDialogDismissListener onDialogDismissListener) {
		mActivity = activity;
		this.registerListener = registerListener;
		this.onDialogDismissListener = onDialogDismissListener;
		vInit();
		initEvent();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void vInit() {
		// Assigning the static field replaces the reference to any earlier register dialog.
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_register);
		mDialog.setCancelable(true);

		// The dialog is shown before its listeners are set and its views are looked up; the
		// lookups below read the content set just above.
		mDialog.show();

		// on Dismiss dialog
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Fires on every dismissal: back key, header button, switching method, Facebook,
				// and a successful reply.
				onDialogDismissListener.onDismiss();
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
		/*
		 * Register layout
		 */
		lvlistControl = mDialog.findViewById(R.id.lvlistControl);
		ScreenUtils.vSetPadding(mActivity, lvlistControl);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Init view in footer
		View footer = inflater.inflate(R.layout.list_footer_register_by_mail_or_phone, lvlistControl, false);
		btnRegister = footer.findViewById(R.id.btnRegister);
		btnRegisterByFacebook = footer.findViewById(R.id.btnRegisterByFacebook);
		btnRegisterByPhone = footer.findViewById(R.id.btnRegisterByPhoneOrMail);

		// The adapter validates the rows and calls back, so the register button is enabled only
		// while the data checks out.
		adapter = new ListRegisterControlAdapter(Utils.listControlRegisterByMail, mActivity, new OnDataRegisterSuccess() {
			@Override
			public void checkDataOk() {
				btnRegister.setEnabled(true);
			}
			@Override
			public void checkDataFail() {
				btnRegister.setEnabled(false);
			}
		});
		// The Facebook button is hidden unless the login parameter string contains "facebook"
		// anywhere.
		if (!Utils.getLoginBig4Param(mActivity).contains("facebook")) {
			btnRegisterByFacebook.setVisibility(View.GONE);
		}
		// The footer is added before setAdapter, which ListView requires on older platform levels.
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
		btnRegisterByPhone.setOnClickListener(onclick);
		btnRegisterByFacebook.setOnClickListener(onclick);
		tvContentPolicy.setOnClickListener(onclick);
	}

	/**
	 * Slides the banner in, then after time milliseconds slides it out and hides it; with 1500 it
	 * stays about 1.5 seconds. Each call posts its own hide, so quick repeats overlap.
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
		// The network call runs off the UI thread; views and toasts are touched only inside
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				// The rows are read from the adapter when the thread runs, not when the button was
				// pressed.
				final JSONObject data = APIConnector.registerByMail(mActivity, adapter.getListControl());
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							DialogUtils.vDialogLoadingDismiss();
							if (data != null) {
								// A missing key or a non-integer value throws JSONException, which
								// the catch below turns into the generic failure toast.
								int errorcode = data.getInt("error_code");
								if (errorcode == 0) {
									String status = data.getString("status");
									// Compared after trimming and ignoring case, so " CONFIRM_OTP
									// " also routes to OTP verification.
									if (status.trim().equalsIgnoreCase("confirm_otp")) {
										mDialog.dismiss();
										String otpToken = data.getString("otp_token");
										String message = data.getString("message");
										String syntax = data.getString("syntax");
										String phoneNumber = data.getString("phone_number");

										new DialogVarifyOTP(mActivity, registerListener, otpToken, message, syntax, phoneNumber, new DialogVarifyOTP.onDismissDialogVerifyOTPListener() {
											public void onDismiss() {
												DialogLogin.show();
											}
										});
									} else {
										mDialog.dismiss();
										String accessToken = data.getString("access_token");
										String vietToken = data.getString("vietid_token");

										// The dialog is already dismissed, so the caller's dismiss
										// listener runs before the success callback.
										registerListener.onRegisterSuccessfull(accessToken, vietToken);
									}
								} else {
									// A nonzero code keeps the dialog open and shows the server's
									// message in the banner for 1.5 seconds.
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
	 * Closes whichever dialog the static field last held; does nothing if no instance has been
	 * built yet.
	 */
	public static void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
