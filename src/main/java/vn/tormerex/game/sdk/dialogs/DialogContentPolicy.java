/*
 * Builds, fills and shows a full-screen dialog in its constructor, so creating it is all a caller
 * needs to do. The header's left button dismisses it, and so does back, because the dialog is
 * cancelable.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Terms of use: the policy page of the server in a WebView under the header.
 */
public class DialogContentPolicy {

	private final Dialog mDialog;

	public DialogContentPolicy(Activity activity) {
		mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_content_policy);
		mDialog.setCancelable(true);

		((TextView) mDialog.findViewById(R.id.tvHeaderTitle)).setText(activity.getString(R.string.textviewContentPolicyTitle));
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		WebView wvPolicy = mDialog.findViewById(R.id.wvPolicy);
		// Links open inside the dialog
		wvPolicy.setWebViewClient(new WebViewClient());
		// The parameters from Utils.createDefaultSOAPParams are appended directly to
		// WEB_CONTENT_POLICY, with no separator added here.
		wvPolicy.loadUrl(NameSpace.WEB_CONTENT_POLICY + Utils.createDefaultSOAPParams(activity));

		mDialog.show();
	}
}
