package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import vn.tormerex.game.sdk.R;

/**
 * One shared loading dialog.
 */
public class DialogUtils {

	private static ProgressDialog mProgressDialog;

	/**
	 * Shows the loading dialog, replacing one that shows.
	 */
	public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
		vDialogLoadingDismiss();
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(activity.getString(R.string.textviewProcessing));
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	/**
	 * Dismisses the loading dialog; safe when none shows or its window is gone.
	 */
	public static void vDialogLoadingDismiss() {
		if (mProgressDialog == null) return;
		try {
			if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
		} catch (RuntimeException e) {
			Logger.e("DialogUtils: " + e.getMessage());
		}
		mProgressDialog = null;
	}
}
