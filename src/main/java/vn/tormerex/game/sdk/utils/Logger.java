package vn.tormerex.game.sdk.utils;

import android.util.Log;

/**
 * SDK log, tag "SohaSDK".
 */
public class Logger {

	public static void e(String message) {
		Log.e("SohaSDK", String.valueOf(message));
	}
}
