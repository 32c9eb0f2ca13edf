/*
 * Floating button whose press opens a saved address, with the SDK's default params, in a viewing
 * app.
 */
package vn.tormerex.game.sdk.mysoha;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.views.FloatingButton;

/**
 * Floating MySoha button over the game. Pressing it opens the MySoha page for this user.
 */
public class MysohaButton extends FloatingButton {

	public MysohaButton(Activity activity) {
		this(activity, dp(activity, 8), dp(activity, 80));
	}

	public MysohaButton(Activity activity, int x, int y) {
		super(activity, R.layout.layout_mysoha_button, Gravity.TOP | Gravity.LEFT, x, y);
	}

	@Override
	protected void onPress() {
		String page = Utils.getString(mActivity, "http://sohacorp.vn/mysoha");
		// No saved address means the press does nothing.
		if(page == null) return;
		try {
			// The params carry no leading separator, so '?' joins them; with no app to view the
			// address, startActivity throws and the catch shows a toast.
			Uri uri = Uri.parse(page + "?" + Utils.createDefaultSOAPParams(mActivity));
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			Logger.e("cannot open the MySoha page: " + e);
			ToastUtils.vToastErrorTryAgain(mActivity);
		}
	}
}
