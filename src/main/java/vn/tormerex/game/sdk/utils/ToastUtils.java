/*
 * Shows short toasts: three fixed error messages from string resources, or any given text.
 */
package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import vn.tormerex.game.sdk.R;

public class ToastUtils {

	public static void vToastErrorNetwork(Context context) {
		vToastShort(context, context.getString(R.string.toastErrorNetwork));
	}

	public static void vToastErrorServer(Context context) {
		vToastShort(context, context.getString(R.string.toastErrorServer));
	}

	public static void vToastErrorTryAgain(Context context) {
		vToastShort(context, context.getString(R.string.toastErrorTryAgain));
	}

	/**
	 * Toast.makeText needs a thread with a Looper, so call this from the UI thread.
	 */
	public static void vToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
