package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A button floating over the game (in the activity's content view), shown at once. View work runs
 * on the UI thread, whatever thread calls.
 */
public abstract class FloatingButton {

	protected final Activity mActivity;
	protected View mButton;
	private boolean pendingShow = false;

	/**
	 * @param x, y margins in pixels from the side and the top that gravity names
	 */
	protected FloatingButton(Activity activity, final int layout, final int gravity, final int x, final int y) {
		mActivity = activity;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FrameLayout content = mActivity.findViewById(android.R.id.content);
				mButton = LayoutInflater.from(mActivity).inflate(layout, content, false);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
				params.leftMargin 	= x;
				params.rightMargin 	= x;
				params.topMargin 	= y;
				content.addView(mButton, params);
				mButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPress();
					}
				});
			}
		});
	}

	protected abstract void onPress();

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
				if(mButton != null && mButton.getParent() != null) {
					((ViewGroup) mButton.getParent()).removeView(mButton);
				}
				mButton = null;
			}
		});
	}

	private void vSetVisibility(final int visibility) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(mButton != null) mButton.setVisibility(visibility);
			}
		});
	}

	protected static int dp(Activity activity, int dp) {
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}
}
