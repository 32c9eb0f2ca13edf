/*
 * Builds a full-screen dialog from the warning text and image that Utils returns, then hands the
 * image to PhotoLoader. Both loader callbacks end in show, so a failed load still shows the text,
 * with the image view gone. Both buttons share onClick.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * First-run warning: the warning image and text that the app info gave. It shows once the image
 * has loaded (or failed to), like the login dialog.
 */
public class DialogWarning implements View.OnClickListener {

    private final Dialog mDialog;

    public DialogWarning(Activity activity) {

        mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_warning);
        mDialog.setCancelable(true);

        ((TextView) mDialog.findViewById(R.id.tvHeaderTitle)).setText(activity.getString(R.string.textviewWarningTitle));
        ((TextView) mDialog.findViewById(R.id.tvWarning)).setText(Utils.getWarningMessage(activity));
        mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        mDialog.findViewById(R.id.btWarningClose).setOnClickListener(this);

        final ImageView ivWarning = mDialog.findViewById(R.id.ivWarning);

        // The dialog is shown only from these callbacks, so there is no show call after this one.
        PhotoLoader.loadPhotoOrigin(Utils.getWarningImage(activity), ivWarning, activity, new PhotoLoader.OnImageLoaderBitmapListener() {

            @Override
            public void onImageLoaded(Bitmap loadedBitmap) {
                ivWarning.setImageBitmap(loadedBitmap);
                mDialog.show();
            }

            @Override
            public void onImageLoadFailed() {
                // GONE gives up the image's space, so the text moves up instead of sitting below a
                // blank area.
                ivWarning.setVisibility(View.GONE);
                mDialog.show();
            }
        });
    }

    /**
     * Both buttons do the same thing, so the view is not checked.
     */
    @Override
    public void onClick(View v) {
        mDialog.dismiss();
    }
}
