package vn.tormerex.game.sdk.mysoha;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Floating MySoha button over the game (in the activity's content view), shown at once. Pressing
 * it opens the MySoha page for this user. View work runs on the UI thread, whatever thread calls.
 */
public class MysohaButton {

	private final Activity mActivity;
	private Button btMysoha;
	private boolean pendingShow = false;

	public MysohaButton(Activity activity) {
		this(activity, dp(activity, 8), dp(activity, 80));
	}

	public MysohaButton(Activity activity, final int x, final int y) {
		mActivity = activity;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				vInitUI(x, y);
			}
		});
	}

	private void vInitUI(int x, int y) {
		FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
		btMysoha = (Button) LayoutInflater.from(mActivity).inflate(R.layout.layout_mysoha_button, content, false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin 	= x;
		params.topMargin 	= y;
		content.addView(btMysoha, params);

		btMysoha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vOpenMysoha();
			}
		});
	}

	private void vOpenMysoha() {
		String page = Utils.getString(mActivity, "http://sohacorp.vn/mysoha");
		if(page == null) return;
		try {
			Uri uri = Uri.parse(page + "?" + Utils.createDefaultSOAPParams(mActivity));
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			Logger.e("cannot open the MySoha page: " + e);
			ToastUtils.vToastErrorTryAgain(mActivity);
		}
	}

	public void show() {
		vSetVisibility(View.VISIBLE);
	}

	public void hide() {
		vSetVisibility(View.GONE);
	}

	public void setPendingShow(boolean pendingShow) {
		this.pendingShow = pendingShow;
	}

	public boolean getPendingShow() {
		return pendingShow;
	}

	/**
	 * Removes the button from the game's view.
	 */
	public void onDestroy() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(btMysoha != null && btMysoha.getParent() != null) {
					((ViewGroup) btMysoha.getParent()).removeView(btMysoha);
				}
				btMysoha = null;
			}
		});
	}

	private void vSetVisibility(final int visibility) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(btMysoha != null) btMysoha.setVisibility(visibility);
			}
		});
	}

	private static int dp(Activity activity, int dp) {
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}
}
