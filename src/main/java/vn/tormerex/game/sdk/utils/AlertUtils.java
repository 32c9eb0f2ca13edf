package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import vn.tormerex.game.sdk.R;

public class AlertUtils {

	/**
	 * Shows the message with one OK button; the listener may be null.
	 */
	public static void vOpenAlert1Button(Activity activity, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(R.string.buttonOk, listener)
			.show();
	}

	/**
	 * Shows the message; OK runs the listener, Cancel closes.
	 */
	public static void vOpenAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(R.string.buttonOk, listener)
			.setNegativeButton(R.string.buttonCancel, null)
			.show();
	}
}
