/*
 * Shows a full-screen form for one account name. On Send it passes the trimmed name to
 * APIConnector.lostPassword on a new thread, then shows the reply's message in tvMessage on the UI
 * thread. The constructor hides the login dialog before showing itself. Every dismissal, by header
 * button, back or anything else, runs the caller's onDismissListener. With no connection, a Send
 * click only shows a network toast.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;

/**
 * Lost password: sends the typed account to the server and shows the server's answer. The login
 * dialog is hidden while this one shows; closing it calls the onDismissListener.
 */
public class DialogLossPassword implements View.OnClickListener {

    /**
     * Called on every dismissal of this dialog, whatever closed it.
     */
    public interface onDismissListener {
        public void onDismiss();
    }

    private final Activity mActivity;
    private final Dialog mDialog;
    private final EditText etAccount;
    private final Button btSend;
    private final TextView tvMessage;

    public DialogLossPassword(Activity activity, final onDismissListener listener) {
        mActivity = activity;

        // requestWindowFeature must come before setContentView, or Android throws.
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_loss_password);
        // The keyboard stays hidden until the user taps the field.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.setCancelable(true);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });

        ((TextView) mDialog.findViewById(R.id.tvHeaderTitle)).setText(mActivity.getString(R.string.textviewLossPasswordTitle));
        etAccount = mDialog.findViewById(R.id.etAccount);
        btSend = mDialog.findViewById(R.id.btSend);
        tvMessage = mDialog.findViewById(R.id.tvMessage);
        ColorUtils.vSetHintColor(mActivity, etAccount);

        // Send needs an account
        btSend.setEnabled(false);
        etAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecked on every change, so a field of only spaces keeps Send disabled: '  '
                // trims to length 0.
                btSend.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One listener serves both buttons; onClick tells them apart by view id.
        mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        btSend.setOnClickListener(this);

        // Nothing in this class shows DialogLogin again, so bringing it back is left to the
        // dismiss listener.
        DialogLogin.hide();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibHeaderLeft) {
            mDialog.dismiss();
        } else if (v.getId() == R.id.btSend) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // The loading dialog opened here is closed in vSend's UI-thread callback, whether
                // or not the server answered.
                DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
                vSend(etAccount.getText().toString().trim());
            } else {
                ToastUtils.vToastErrorNetwork(mActivity);
            }
        }
    }

    /**
     * Send the account to the server on a worker thread; show its answer on the UI thread
     *
     * @param account
     */
    private void vSend(final String account) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A blocking call, kept off the UI thread. A null result is shown as a server
                // error.
                final JSONObject data = APIConnector.lostPassword(mActivity, account);

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.vDialogLoadingDismiss();

                        if (data != null) {
                            // A reply without a message field shows an empty text, since optString
                            // defaults to "".
                            tvMessage.setText(data.optString("message"));
                            tvMessage.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.vToastErrorServer(mActivity);
                        }
                    }
                });
            }
        }).start();
    }
}
