/*
 * Tells whether the device has a connected default network.
 */
package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * @return true when the active network is connected
	 */
	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, counted as offline; a network still connecting is also
		// offline.
		return info != null && info.isConnected();
	}
}
