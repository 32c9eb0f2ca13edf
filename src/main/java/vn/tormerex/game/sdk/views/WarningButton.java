package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Floating age-warning button over the game, shown at once. Pressing it opens dialogProfile with
 * the warning image and text; the button is hidden while that dialog is open. View work runs on
 * the UI thread, whatever thread calls.
 */
public class WarningButton {

	/**
	 * The open warning dialog, null while it is closed.
	 */
	public Dialog dialogProfile = null;

	private final Activity mActivity;
	private Button btWarning;
	private boolean pendingShow = false;

	public WarningButton(Activity activity) {
		mActivity = activity;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				vInitUI();
			}
		});
	}

	private void vInitUI() {
		FrameLayout content = (FrameLayout) mActivity.findViewById(android.R.id.content);
		btWarning = (Button) LayoutInflater.from(mActivity).inflate(R.layout.layout_warning_button, content, false);

		int margin = Math.round(8 * mActivity.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		params.rightMargin 	= margin;
		params.topMargin 	= margin;
		content.addView(btWarning, params);

		btWarning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vOpenProfile();
			}
		});
	}

	private void vOpenProfile() {
		if(dialogProfile != null) return;

		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning_profile);
		dialog.setCancelable(true);

		final ImageView ivWarningProfile = (ImageView) dialog.findViewById(R.id.ivWarningProfile);
		PhotoLoader.loadPhotoOrigin(Utils.getWarningImage(mActivity), ivWarningProfile, mActivity,
				new PhotoLoader.OnImageLoaderBitmapListener() {

			@Override
			public void onImageLoaded(Bitmap bitmap) {
				ivWarningProfile.setImageBitmap(bitmap);
				ivWarningProfile.setVisibility(View.VISIBLE);
			}

			@Override
			public void onImageLoadFailed() {
				ivWarningProfile.setVisibility(View.GONE);
			}
		});

		TextView tvWarningProfile = (TextView) dialog.findViewById(R.id.tvWarningProfile);
		tvWarningProfile.setText(Utils.getWarningMessage(mActivity));

		dialog.findViewById(R.id.btWarningProfileClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				if(dialogProfile != dialog) return;
				dialogProfile = null;
				if(btWarning != null) {
					pendingShow = false;
					btWarning.setVisibility(View.VISIBLE);
				}
			}
		});

		dialogProfile = dialog;
		btWarning.setVisibility(View.GONE);
		dialog.show();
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
	 * Closes the warning dialog and removes the button from the game's view.
	 */
	public void onDestroy() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Dialog dialog = dialogProfile;
				dialogProfile = null;
				if(dialog != null) dialog.dismiss();
				if(btWarning != null && btWarning.getParent() != null) {
					((ViewGroup) btWarning.getParent()).removeView(btWarning);
				}
				btWarning = null;
			}
		});
	}

	private void vSetVisibility(final int visibility) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(btWarning != null) btWarning.setVisibility(visibility);
			}
		});
	}
}
