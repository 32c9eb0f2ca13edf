/*
 * Builds and shows, in its constructor, a dialog that offers an update or, when force is true,
 * demands one. In the forced case, back does nothing, and the update button opens the store but
 * leaves the dialog up. Otherwise, both buttons close the dialog.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.ToastUtils;

/**
 * Update prompt, shown at once. Its update button opens the app's store page. When force is
 * true it has no later button and cannot be closed.
 */
public class DialogUpdate {

	private Activity mActivity;
	private Dialog mDialog;

	public DialogUpdate(Activity activity, final boolean force) {
		mActivity = activity;

		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_update);
		mDialog.setCancelable(!force);
		// A touch outside never closes it, even when back can.
		mDialog.setCanceledOnTouchOutside(false);

		TextView tvUpdateMessage = mDialog.findViewById(R.id.tvUpdateMessage);
		tvUpdateMessage.setText(mActivity.getString(force ? R.string.updateMessageForce : R.string.updateMessage));

		Button btUpdate = mDialog.findViewById(R.id.btUpdate);
		btUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vOpenStore();
				if(!force) mDialog.dismiss();
			}
		});

		Button btUpdateLater = mDialog.findViewById(R.id.btUpdateLater);
		if(force) {
			btUpdateLater.setVisibility(View.GONE);
		} else {
			btUpdateLater.setVisibility(View.VISIBLE);
			btUpdateLater.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}

		mDialog.show();
	}

	private void vOpenStore() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName()));
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Logger.e("cannot open the store page: " + e);
			ToastUtils.vToastErrorTryAgain(mActivity);
		}
	}
}
