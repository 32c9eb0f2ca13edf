package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtils {

	/**
	 * Pads the view by 5% of the screen width at the sides and 2% of its height at top and bottom.
	 */
	public static void vSetPadding(Activity activity, View view) {
		if (view == null) return;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int horizontal 	= dm.widthPixels * 5 / 100;
		int vertical 	= dm.heightPixels * 2 / 100;
		view.setPadding(horizontal, vertical, horizontal, vertical);
	}

	/**
	 * Pads the view by the given dp values.
	 */
	public static void vSetPadding(Activity activity, View view, int horizontalDp, int verticalDp) {
		if (view == null) return;
		float density 	= activity.getResources().getDisplayMetrics().density;
		int horizontal 	= Math.round(horizontalDp * density);
		int vertical 	= Math.round(verticalDp * density);
		view.setPadding(horizontal, vertical, horizontal, vertical);
	}
}
