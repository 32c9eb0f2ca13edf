/*
 * Adds a floating button 8 dp from the top-right of the game's content view. Pressing it builds
 * and shows a full-screen dialog with the warning image and message. The open dialog is tracked in
 * dialogProfile, which both blocks a second dialog and lets onDestroy close it. The button is
 * hidden while the dialog shows, and shown again when that same dialog is dismissed.
 */
package vn.tormerex.game.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Floating age-warning button over the game. Pressing it opens dialogProfile with the warning
 * image and text; the button is hidden while that dialog is open.
 */
public class WarningButton extends FloatingButton {

	/**
	 * The open warning dialog, null while it is closed.
	 */
	public Dialog dialogProfile = null;

	public WarningButton(Activity activity) {
		// dp scales 8 by the screen density, e.g. 16 px at density 2.0. That value is used for
		// both the side and the top margin.
		super(activity, R.layout.layout_warning_button, Gravity.TOP | Gravity.RIGHT, dp(activity, 8), dp(activity, 8));
	}

	@Override
	protected void onPress() {
		// A press while a dialog is open is ignored, so there is at most one warning dialog at a
		// time.
		if(dialogProfile != null) return;

		final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning);
		dialog.setCancelable(true);

		final ImageView ivWarning = dialog.findViewById(R.id.ivWarning);
		// The image arrives through a callback. On failure ivWarning is hidden, so the dialog
		// shows only the text.
		PhotoLoader.loadPhotoOrigin(Utils.getWarningImage(mActivity), ivWarning, mActivity,
				new PhotoLoader.OnImageLoaderBitmapListener() {

			@Override
			public void onImageLoaded(Bitmap bitmap) {
				ivWarning.setImageBitmap(bitmap);
				ivWarning.setVisibility(View.VISIBLE);
			}

			@Override
			public void onImageLoadFailed() {
				ivWarning.setVisibility(View.GONE);
			}
		});

		TextView tvWarning = dialog.findViewById(R.id.tvWarning);
		tvWarning.setText(Utils.getWarningMessage(mActivity));

		((TextView) dialog.findViewById(R.id.tvHeaderTitle)).setText(R.string.textviewWarningTitle);
		// One listener serves both the close button and the header's left button. Both only
		// dismiss, which leaves the cleanup to the dismiss listener.
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.btWarningClose).setOnClickListener(close);
		dialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(close);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				// Ignores a dismiss from a dialog that is no longer the tracked one, e.g. after
				// onDestroy cleared dialogProfile, so the button is not shown again during
				// teardown.
				if(dialogProfile != dialog) return;
				dialogProfile = null;
				// Clears any pending show request, because the button is shown directly here.
				setPendingShow(false);
				show();
			}
		});

		// The dialog is tracked before it is shown, so a quick second press already sees it and
		// returns.
		dialogProfile = dialog;
		hide();
		dialog.show();
	}

	/**
	 * Closes the warning dialog and removes the button from the game's view.
	 */
	@Override
	public void onDestroy() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The field is cleared before dismissing, so the dismiss listener sees a different
				// dialog and does not show the button again.
				Dialog dialog = dialogProfile;
				dialogProfile = null;
				if(dialog != null) dialog.dismiss();
			}
		});
		// This runs after the dialog-closing task is posted or run, so on the UI thread the dialog
		// closes before the button is removed.
		super.onDestroy();
	}
}
