/*
 * Builds and drives a full-screen login dialog for the game. It keeps the host activity, the
 * listener, the dialog, its views and the last connector response in static fields, so that
 * LoginResponseHandler and SoapUserInfoResponseHandler can reach them after this object's methods
 * return. The constructor either reports failure at once or builds the views with vInitUI and then
 * runs vLogin. vLogin shows the dialog when no access token is stored, and otherwise fetches user
 * info straight away. The credential, Facebook and returned-token paths call vLoginConnector,
 * while a stored token or a finished registration goes to getSoapUserInfo; both hand the work to
 * background threads. The host activity must forward onResume and onNewIntent so that a token
 * returned by the external login app can finish the login.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.adapter.UserAdapter;
import vn.tormerex.game.sdk.adapter.UserAdapterItem;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.AppUtils;
import vn.tormerex.game.sdk.utils.ColorUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.LogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.PhotoLoader;
import vn.tormerex.game.sdk.utils.ScreenUtils;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Most state is static, so building a second instance rebinds every static view, the activity and
 * the listener to the new dialog, and the first instance's handlers then act on the new one.
 */
public class DialogLogin implements View.OnClickListener {

    /**
     * onLoginSuccessful receives the user id and the access token read back from storage after
     * user info is fetched. onLoginFailed receives a fixed message for a missing config, an
     * unreachable server or unparsable JSON.
     */
    public static interface OnLoginListener {
        public void onLoginSuccessful(String userId, String soapAccessToken);
        public void onLoginFailed(String message);
    }

    public static interface OnLogoutListener {
        public void onLogoutSuccessful();

    }

    private static Button btLoginWelcome, btRegister;
    public static ImageView ivGameIcon, ivGameIcon2;
    private static RelativeLayout rlWelcomeNormal, rlWelcomeChooseAccount;
    static EditText etEmailPhone, etPassword;
    private static RelativeLayout dialogLogin;
    private static ListView lvAccounts;
    /**
     * This is the latest connector response, read by LoginResponseHandler, which treats null as a
     * connection failure.
     */
    static JSONObject jsonObjectLogin = null;
    /**
     * These are set by the constructor and vInitUI, so every static method here assumes a
     * constructor has already run.
     */
    static Activity mActivity = null;
    static OnLoginListener mOnLoginListener;
    static Dialog mDialog;
    private RelativeLayout rlLogin;
    private Button btLogin;
    private TextView tvHeaderTitle, tvGameVersion, tvSDKVersion;
    /**
     * Set only when a brand-new Facebook session is opened, so that statusCallback forwards that
     * session's token once when it reaches OPENED.
     */
    boolean pendingRequestFacebookAccessToken;
    /**
     * Set when the external app is missing and its download page has been opened; onResume checks
     * it to see whether the app has been installed since.
     */
    private boolean waitingInstallMysoha = false;

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are checked rather than the changed text, so one watcher serves both
            // fields and the button is enabled only while neither field is empty.
            if (etEmailPhone.getText().length() > 0 && etPassword.getText().length() > 0) {
                btLogin.setEnabled(true);
            } else {
                btLogin.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Constructor
     *
     * @param activity
     */
    public DialogLogin(Activity activity, OnLoginListener onLoginListener) {
        // Stored statically so that the handler classes, which run later on other objects, can use
        // it.
        mActivity = activity;
        this.mOnLoginListener = onLoginListener;

        // Fails early only when the SDK info is not initialised and no access token is stored. A
        // stored token lets login go ahead even without config. On this failure no views are
        // built.
        if (!SohaSDK.isInitedInfo && Utils.getSoapAccessToken(mActivity).equals("")) {
            mOnLoginListener.onLoginFailed("Cannot get the config info");
        } else {
            // vInitUI must come first because vLogin's image callbacks show mDialog.
            vInitUI();
            vLogin();
        }
    }

    /**
     * Login
     */
    public void vLogin() {

        // An empty stored token means the user has to sign in, so the dialog is shown. Otherwise
        // the saved token is checked by fetching user info without showing the dialog first.
        if (Utils.getSoapAccessToken(mActivity).equals("")) {

            // Load photo game icon
            PhotoLoader.loadPhotoOrigin(Utils.getIconGame(mActivity), ivGameIcon, mActivity, new PhotoLoader.OnImageLoaderBitmapListener() {

                @Override
                public void onImageLoaded(Bitmap loadedBitmap) {
                    ivGameIcon.setImageBitmap(loadedBitmap);
                    ivGameIcon2.setImageBitmap(loadedBitmap);

                    // The dialog is shown only once the icon load has finished, whether it
                    // succeeded or failed, so the icon is already in place when the dialog
                    // appears.
                    mDialog.show();
                }

                @Override
                public void onImageLoadFailed() {
                    mDialog.show();
                }
            });

            // Show dialog warning
            if (Utils.isEnableDialogWarning(mActivity)) {
                // The warning is switched off before it is created, so later vLogin calls skip it
                // while the flag stays off.
                Utils.vDisableDialogWarning(mActivity);
                new DialogWarning(mActivity);
            }
        } else {
            // With false, false and an empty viet token, a successful response takes the branch in
            // SoapUserInfoResponseHandler that deletes the viet id token.
            getSoapUserInfo(false, false, "");
        }
    }

    /**
     * Init UI
     */
    public void vInitUI() {

        // Init dialog
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Set animation
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
        // Keeps the keyboard hidden when the dialog first opens, even though the credential fields
        // exist.
        mDialog.getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set content
        mDialog.setContentView(R.layout.dialog_login);

        // Not cancelable, so a back press or a touch outside cannot dismiss the dialog; back
        // presses are handled by the key listener below.
        mDialog.setCancelable(false);

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:

                        // Back hides the credential panel if it is open and is always consumed, so
                        // it never closes the dialog or reaches the activity.
                        if (rlLogin.getVisibility() == View.VISIBLE) {
                            rlLogin.startAnimation(AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
                            rlLogin.setVisibility(View.GONE);
                        }
                        return true;
                }
                return false;
            }
        });

        // Init layout
        dialogLogin = mDialog.findViewById(R.id.dialogLogin);
        rlLogin = mDialog.findViewById(R.id.rlLogin);
        rlWelcomeNormal = mDialog.findViewById(R.id.rlWelcomeNormal);
        rlWelcomeChooseAccount = mDialog.findViewById(R.id.rlWelcomeChooseAccount);
        ivGameIcon = mDialog.findViewById(R.id.ivGameIcon);
        ivGameIcon2 = mDialog.findViewById(R.id.ivGameIcon2);
        lvAccounts = mDialog.findViewById(R.id.lvAccounts);
        tvGameVersion = mDialog.findViewById(R.id.tvGameVersion);
        tvSDKVersion = mDialog.findViewById(R.id.tvSDKVersion);
        btLoginWelcome = mDialog.findViewById(R.id.btLoginWelcome);
        btRegister = mDialog.findViewById(R.id.btRegister);
        ScreenUtils.vSetPadding(mActivity, mDialog.findViewById(R.id.layoutParentWelcome));

        // Welcome
        tvGameVersion.setText(String.format(mActivity.getString(R.string.textviewFormatGameVersion), AppUtils.getAppversionName(mActivity)));
        tvSDKVersion.setText(String.format(mActivity.getString(R.string.textviewFormatSDKVersion), mActivity.getString(R.string.sdkVersion)));
        mDialog.findViewById(R.id.btLoginWelcome).setOnClickListener(this);
        mDialog.findViewById(R.id.btRegister).setOnClickListener(this);
        mDialog.findViewById(R.id.btFooterMoreAccount).setOnClickListener(this);
        mDialog.findViewById(R.id.tvRegisterNow).setOnClickListener(this);

        // Header
        tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
        etEmailPhone = mDialog.findViewById(R.id.etEmailPhone);
        etPassword = mDialog.findViewById(R.id.etPassword);
        btLogin = mDialog.findViewById(R.id.btLogin);
        tvHeaderTitle.setText(mActivity.getString(R.string.textviewLogin));

        etEmailPhone.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);

        ColorUtils.vSetHintColor(mActivity, etEmailPhone);
        ColorUtils.vSetHintColor(mActivity, etPassword);

        ScreenUtils.vSetPadding(mActivity, mDialog.findViewById(R.id.layoutParentLogin), 0, 20);

        // Add listener
        mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        mDialog.findViewById(R.id.btLogin).setOnClickListener(this);
        mDialog.findViewById(R.id.btMySoha).setOnClickListener(this);
        mDialog.findViewById(R.id.btMySoha2).setOnClickListener(this);
        mDialog.findViewById(R.id.btFacebook).setOnClickListener(this);
        mDialog.findViewById(R.id.btFacebook2).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLossPass).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLossPass2).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLossPass3).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLossPass4).setOnClickListener(this);

        // Runs last because it needs lvAccounts and the two welcome layouts found above.
        vInitMultiAccount();
    }

    /**
     * Init multi account
     */
    public static void vInitMultiAccount() {

        // Reads the saved accounts. With none, the plain welcome layout is shown; otherwise a list
        // of at most two accounts is shown, with a view-more entry added when there are three or
        // more.
        AccountDB accountDB = new AccountDB(mActivity);
        Cursor dbCursor = accountDB.vGet();

        if (dbCursor.getCount() > 0) {
            UserAdapter mUserAdapter = new UserAdapter(mActivity);

            // Example: a cursor with 5 rows adds rows 0 and 1 and then the view-more item, so the
            // list has 3 entries. A cursor with 2 rows adds both rows and no extra item.
            if (dbCursor.getCount() <= 2) {

                int i = 0;

                if (dbCursor != null) {
                    dbCursor.moveToFirst();
                }

                while (!dbCursor.isAfterLast() && i < dbCursor.getCount()) {
                    i++;

                    // Columns 0, 1 and 2 are passed in that order, and false marks a real account
                    // rather than the view-more entry.
                    mUserAdapter.add(new UserAdapterItem(dbCursor.getString(0), dbCursor.getString(1), dbCursor.getString(2), false));
                    dbCursor.moveToNext();
                }
            } else if (dbCursor.getCount() > 2) {

                int i = 0;

                if (dbCursor != null) {
                    dbCursor.moveToFirst();
                }

                while (!dbCursor.isAfterLast() && i < 2) {
                    i++;

                    mUserAdapter.add(new UserAdapterItem(dbCursor.getString(0), dbCursor.getString(1), dbCursor.getString(2), false));
                    dbCursor.moveToNext();
                }
                // The view-more entry has empty first and third fields and a true flag, which is
                // how it differs from the saved accounts.
                mUserAdapter.add(new UserAdapterItem("", mActivity.getString(R.string.buttonViewMore), "", true));
            }

            rlWelcomeNormal.setVisibility(View.GONE);
            rlWelcomeChooseAccount.setVisibility(View.VISIBLE);
            lvAccounts.setAdapter(mUserAdapter);

        } else {
            rlWelcomeNormal.setVisibility(View.VISIBLE);
            rlWelcomeChooseAccount.setVisibility(View.GONE);
        }

        // Closed after the adapter is filled, since each item already holds strings read from the
        // cursor.
        dbCursor.close();
        accountDB.close();
    }

    /**
     * Login with multi account
     *
     * @param userEmailPhone
     */
    public static void vLoginMultiAccount(String userEmailPhone) {
        // performClick runs onClick for the welcome button, which opens the credential panel and
        // sets up its buttons before the email is filled in. The password is left for the user to
        // type.
        btLoginWelcome.performClick();
        etEmailPhone.setText(userEmailPhone);
    }

    /**
     * Connect to Connector login
     *
     * @param isLoginBig4
     * @param big4AccessToken
     * @param big4Type
     */
    public static void vLoginConnector(final boolean isLoginBig4, final String big4AccessToken, final String big4Type) {

        // The loading dialog shown here is dismissed by LoginResponseHandler at the end of its
        // run, whichever branch that run takes.
        DialogUtils.vDialogLoadingShowProcessing(mActivity, true);

        // Init task
        new Thread(new LoginConnectorTask(isLoginBig4, big4AccessToken, big4Type)).start();
    }

    /**
     * Get SOAP user info
     *
     * @param isLoginFacebook
     * @param isFromRegister
     * @param vietToken
     */
    static void getSoapUserInfo(final boolean isLoginFacebook, final boolean isFromRegister, final String vietToken) {

        // Logger log game state
        LogUtils.logGameState(mActivity, "login");

        // Logs the login game state on every call, including the stored-token check from vLogin,
        // and then fetches user info off the UI thread.
        new Thread(new SoapUserInfoTask(isLoginFacebook, isFromRegister, vietToken)).start();
    }

    /**
     * Say hello user
     *
     * @param userName
     */
    static void showHelloDialog(String userName) {
        // The greeting is added to the activity's content root rather than to the dialog, so it
        // stays visible after the login dialog is dismissed.
        ViewGroup rootView = mActivity.findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        final View helloView = inflater.inflate(R.layout.layout_hello, null);
        ((TextView) helloView.findViewById(R.id.tv_hello)).setText(String.format(mActivity.getString(R.string.textviewFormatHello), userName));
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.top_in_then_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden when the animation ends but stays attached to the content
                // root.
                helloView.setVisibility(View.GONE);
            }
        });
        helloView.startAnimation(animation);
        rootView.addView(helloView);
    }

    public void loginFacebook() {
        // Uses the active session if there is one, then a cached one, and asks the user to sign in
        // only when neither exists. Type "2" marks a Facebook token for the connector and for
        // LoginResponseHandler.
        if (Session.getActiveSession() == null) {// no active session
            Session session = Session.openActiveSessionFromCache(mActivity);

            if (session == null) {// no cached session
                // Set before the session is opened so that statusCallback knows this open came
                // from here.
                pendingRequestFacebookAccessToken = true;
                Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
                openRequest.setPermissions(Arrays.asList(new String[]{"public_profile", "email"}));
                openRequest.setCallback(statusCallback);

                session = new Session(mActivity);
                // Made active before it is opened so that statusCallback can read its token
                // through getActiveSession once it reaches OPENED.
                Session.setActiveSession(session);
                session.openForRead(openRequest);

            } else {
                // The token is read from getActiveSession, so this branch relies on
                // openActiveSessionFromCache having made the cached session active.
                vLoginConnector(true, Session.getActiveSession().getAccessToken(), "2");
            }

        } else {
            vLoginConnector(true, Session.getActiveSession().getAccessToken(), "2");
        }
    }

    Session.StatusCallback statusCallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            Logger.e("FragmentLogin StatusCallback.call(), session.getState=" + session.getState());

            // On any error, the active session and any cached session are closed with their tokens
            // cleared, and the active session is reset, so the next loginFacebook starts a fresh
            // sign-in.
            if (exception != null) {
                Logger.e("StatusCallback.call(), Facebook Exception=" + exception.getMessage());
                if (exception.getMessage() != null) {
                    Toast.makeText(mActivity, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
                if (Session.getActiveSession() != null) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
                if (Session.openActiveSessionFromCache(mActivity) != null) {
                    Session.openActiveSessionFromCache(mActivity).closeAndClearTokenInformation();
                }
                Session.setActiveSession(null);
            }

            // Handle authorization
            if (state.equals(SessionState.OPENED) && pendingRequestFacebookAccessToken) {
                pendingRequestFacebookAccessToken = false;
                vLoginConnector(true, Session.getActiveSession().getAccessToken(), "2");
            }
        }
    };

    public void loginMySoha() {

        Logger.e("DialogLogin.loginMySoha");
        // The pending flag is saved before leaving the app, so onResume or onNewIntent knows that
        // a returned token belongs to this request.
        Utils.setPendingLoginMySoha(mActivity, true);

        // If the external app has no launch intent, a JSON note with the action, the game's
        // package, its activity class and the creation time is written to external storage and the
        // download page is opened. Otherwise that app's login activity is started directly.
        if (mActivity.getPackageManager().getLaunchIntentForPackage(Utils.getString(mActivity,
                "vcc.com.zenlevan.dev")) == null) {

            try {
                waitingInstallMysoha = true;
                // Init data to create file
                JSONObject data = new JSONObject();
                data.put("action", "login");
                data.put("packagegame", mActivity.getPackageName());
                data.put("classgame", mActivity.getClass().getName());
                data.put("timecreate", System.currentTimeMillis());

                // Create time file
                File file = new File(Environment.getExternalStorageDirectory() + "/MySoha/");

                if (!file.exists()) {
                    file.mkdirs();
                }

                File newFile = new File(file, "logSDK.soha");

                if (!newFile.exists()) {
                    newFile.createNewFile();
                }

                // Opened without append, so each call replaces the earlier note with the latest
                // request.
                FileOutputStream fos = new FileOutputStream(newFile);

                fos.write(data.toString().getBytes());

                fos.close();

                Logger.e(Environment.getExternalStorageDirectory() + "/MySoha/");
            } catch (Exception e) {
                // A failure while writing the note is only printed, and the download page still
                // opens.
                e.printStackTrace();
            }

            // Open the download page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Utils.getString(mActivity, "http://vendor.example/app")));
            mActivity.startActivity(intent);
        } else {

            Intent intent = new Intent();

            intent.setComponent(new ComponentName(Utils.getString(mActivity, "vcc.com.zenlevan.dev"),
                    Utils.getString(mActivity, "vcc.com.zenlevan.LoginActivity")));

            // The token that comes back is read from the same EXTRA_TOKEN key in onResume and
            // onNewIntent.
            intent.putExtra("vcc.com.zenlevan.EXTRA_PACKAGE_NAME", mActivity.getPackageName());
            intent.putExtra("vcc.com.zenlevan.EXTRA_CLASS_NAME", mActivity.getClass().getName());
            intent.putExtra("vcc.com.zenlevan.EXTRA_TOKEN", Utils.getSoapAccessToken(mActivity));
            intent.putExtra("vcc.com.zenlevan.EXTRA_APP_KEY", Utils.getAppId(mActivity));
            intent.setAction("vcc.com.zenlevan.ACTION_LOGIN");

            // Start activity
            mActivity.startActivity(intent);
        }

    }

    public void onResume() {
        // Must be called from the host activity's onResume. The activity's current intent is read
        // only while the pending flag is set. The flag is cleared before the login starts, so the
        // same intent cannot start a second login on the next resume.
        Logger.e("Dialog onResume; pendingLoginMysoha=" + Utils.getPendingLoginMySoha(mActivity));

        if (mActivity.getIntent() != null) {
            if (mActivity.getIntent().getExtras() != null) {
                if (Utils.getPendingLoginMySoha(mActivity)) {
                    String mySohaAccessToken = mActivity.getIntent().getExtras().getString("vcc.com.zenlevan.EXTRA_TOKEN");
                    if (mySohaAccessToken != null) {

                        Utils.setPendingLoginMySoha(mActivity, false);
                        // Type "6" goes with the external app's token; LoginResponseHandler treats
                        // every type other than "2" as a non-Facebook login.
                        vLoginConnector(true, mySohaAccessToken, "6");
                    }
                }
            }
        }

        Logger.e("DialogLogin: waiting installMysoha=" + waitingInstallMysoha);
        // After a return from the download page, this only logs the web login URL once the app is
        // installed; no login starts here.
        if (waitingInstallMysoha) {
            if (mActivity.getPackageManager().getLaunchIntentForPackage(
                    Utils.getString(mActivity, "vcc.com.zenlevan.dev")) != null) {
                Logger.e("URL Login mySoha = " + NameSpace.WEB_LOGIN + Utils.createDefaultSOAPParams(mActivity));
            }
        }

    }

    public void onNewIntent(Intent intent) {
        // Runs the same token check as onResume, but on the newly delivered intent. The host must
        // forward this call because the activity's getIntent keeps returning the old intent unless
        // the activity calls setIntent.
        Logger.e("Dialog onNewIntent; pendingLoginMysoha=" + Utils.getPendingLoginMySoha(mActivity));
        if (intent.getExtras() != null) {
            if (Utils.getPendingLoginMySoha(mActivity)) {
                String mySohaAccessToken = intent.getExtras().getString("vcc.com.zenlevan.EXTRA_TOKEN");
                if (mySohaAccessToken != null) {
                    Utils.setPendingLoginMySoha(mActivity, false);
                    vLoginConnector(true, mySohaAccessToken, "6");
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // Init animation
        vn.tormerex.game.sdk.utils.AnimationUtils.vAnimationClick(v);

        // Opens the credential panel and chooses which sign-in buttons and which of the four
        // lost-password links to show, based on the stored big4 param. With no param, only
        // tvLossPass shows. With "zenlevan", only the external-app button shows. With "facebook",
        // only Facebook shows. Any other value shows the combined row.
        if (v.getId() == R.id.btLoginWelcome) {
            rlLogin.setVisibility(View.VISIBLE);
            rlLogin.startAnimation(android.view.animation.AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in));

            if (TextUtils.isStringNull(Utils.getLoginBig4Param(mActivity))) {
                mDialog.findViewById(R.id.rlCenterButton).setVisibility(View.GONE);
                mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(View.GONE);
                mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
                mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

                mDialog.findViewById(R.id.tvLossPass).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
                mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
                mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);

            } else {
                if (Utils.getLoginBig4Param(mActivity).equals("zenlevan")) {
                    mDialog.findViewById(R.id.rlCenterButton).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.llMySoha).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

                    mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);

                } else if (Utils.getLoginBig4Param(mActivity).equals("facebook")) {
                    mDialog.findViewById(R.id.rlCenterButton).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.llFacebook).setVisibility(View.VISIBLE);

                    mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.VISIBLE);

                } else {
                    mDialog.findViewById(R.id.rlCenterButton).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.llMySohaFacebook).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.llMySoha).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.llFacebook).setVisibility(View.GONE);

                    mDialog.findViewById(R.id.tvLossPass).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass2).setVisibility(View.VISIBLE);
                    mDialog.findViewById(R.id.tvLossPass3).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.tvLossPass4).setVisibility(View.GONE);

                }
            }
        } else if (v.getId() == R.id.btRegister) {

            OnRegisterListener onRegisterListener = new OnRegisterListener() {

                @Override
                public void onRegisterSuccessfull(String access_token, String vietIdToken) {

                    // The token is saved first because the user-info flow and the success handler
                    // read it back from storage. isFromRegister true makes the handler save the
                    // viet id token.
                    Utils.saveSoapAccessToken(mActivity, access_token);
                    getSoapUserInfo(false, true, vietIdToken);
                }

                @Override
                public void onRegisterFacebook() {
                    loginFacebook();
                }
            };

            new DialogRegisterByPhone(mActivity, onRegisterListener, new DialogRegisterByPhone.OnDialogDismissListenerByPhone() {

                @Override
                public void onDismiss() {
                    // When the register dialog is dismissed, show makes the login layout visible
                    // again.
                    show();
                }
            });
        } else if (v.getId() == R.id.ibHeaderLeft) {
            rlLogin.startAnimation(android.view.animation.AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out));
            rlLogin.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btLogin) {

            // Connectivity is checked before the credential login starts; false with empty strings
            // marks a login that is not a big4 login.
            if (NetworkUtils.isInternetConnected(mActivity)) {
                vLoginConnector(false, "", "");
            } else {
                ToastUtils.vToastErrorNetwork(mActivity);
            }

        } else if (v.getId() == R.id.btMySoha || v.getId() == R.id.btMySoha2) {
            // Both buttons start loginZenlevan, not loginMySoha.
            loginZenlevan();
        } else if (v.getId() == R.id.btFacebook || v.getId() == R.id.btFacebook2) {
            loginFacebook();
        } else if (v.getId() == R.id.tvLossPass || v.getId() == R.id.tvLossPass2 || v.getId() == R.id.tvLossPass3 || v.getId() == R.id.tvLossPass4) {
            new DialogLossPassword(mActivity, new DialogLossPassword.onDismissListener() {

                @Override
                public void onDismiss() {
                    show();
                }
            });
        } else if (v.getId() == R.id.btFooterMoreAccount) {
            // Clears the email so the panel opens blank for another account, then reuses the
            // welcome button's click to set the panel up.
            etEmailPhone.setText("");

            btLoginWelcome.performClick();

        } else if (v.getId() == R.id.tvRegisterNow) {
            btRegister.performClick();
        }
    }

    public void loginZenlevan() {

        // When the helper app is installed, its host activity is opened with multiAccount set to
        // true. The reply reaches the host activity's onActivityResult with request code 888.
        if (AppUtils.isAppInstalled(mActivity, "com.vcc.downloader")) {

            try {
                // Open the multi-account login
                Intent intent = new Intent("com.vcc.downloader.HOST_ACTIVITY");
                Bundle bundle = new Bundle();
                bundle.putBoolean("multiAccount", true);
                intent.putExtras(bundle);
                mActivity.startActivityForResult(intent, 888);

            } catch (Exception e) {
                // Start failures, such as no activity answering the action, end in a retry toast.
                e.printStackTrace();
                ToastUtils.vToastErrorTryAgain(mActivity);
            }
        } else {

            // When the helper app is missing, an alert is shown, and confirming it opens the
            // download page.
            AlertUtils.vOpenAlert(mActivity, mActivity.getString(R.string.textviewNotInstallZenlevan), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Open the download page
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://vendor.example/download/game"));
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Show dialog
     */
    public static void show() {
        // Only the root layout's visibility changes, not the Dialog window. The null check covers
        // calls made before any views were built.
        if (dialogLogin != null) {
            dialogLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide dialog
     */
    public static void hide() {
        if (dialogLogin != null) {
            dialogLogin.setVisibility(View.GONE);
        }
    }

}
