/*
 * Connects a game activity to the SDK's login, payment, notification, tracking and billing
 * features. The constructor runs one-time setup: stored defaults, an app-info fetch on a worker
 * thread, image loading, Facebook configuration, GCM registration, AppsFlyer tracking and a
 * storage folder. The host then forwards its lifecycle callbacks (onResume, onPause, onStart,
 * onStop, onNewIntent, onActivityResult, onDestroy) so buttons, login dialogs, Facebook sessions
 * and purchase results are serviced. The floating buttons, the destroy flag and the billing
 * connection are static, so every instance shares them. vInitGoogleBillingStart must have bound
 * the billing service before a purchase result can be consumed.
 */
package vn.tormerex.game.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.DebugLogQueue;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.Settings;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.soha.tracking.SohaCorpCpi;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.dialogs.DialogUpdate;
import vn.tormerex.game.sdk.facebook.Permissions;
import vn.tormerex.game.sdk.facebook.SohaFacebook;
import vn.tormerex.game.sdk.facebook.SohaFacebookConfiguration;
import vn.tormerex.game.sdk.mysoha.MysohaButton;
import vn.tormerex.game.sdk.mysoha.NotificationListener;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.LogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.NetworkUtils;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.utils.ServiceHelper;
import vn.tormerex.game.sdk.utils.TextUtils;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;
import vn.tormerex.game.sdk.views.WarningButton;

public class SohaSDK {

	/**
	 * Context for every instance method: preferences, resources, UI-thread posting and dialogs.
	 */
	private Activity mActivity;
	/**
	 * Set by onDestroy and cleared by onResume; the notification poll checks it and only
	 * reschedules itself while it is false.
	 */
	static boolean onDestroy = false;

	// mysoha button
	private static MysohaButton	mSohaButton;
	/**
	 * Both buttons are static, so the static show and hide methods and any instance's lifecycle
	 * calls all act on the same two buttons.
	 */
	private static WarningButton mWarningButton;

	/**
	 * Resetting isInitedInfo makes login fetch app info again until the new background fetch
	 * finishes successfully.
	 */
	public SohaSDK(Activity activity) {
		this.mActivity = activity;
		isInitedInfo = false;
		vInitSDK();
	}

	/**
	 * Init sdk once
	 */
	private void vInitSDK() {
		// Only vInitAppInfo returns before its work is done, because it starts a worker thread;
		// the other steps finish in order on the calling thread.
		vInitMysohaConfig();
		vInitAppInfo();
		vInitImageLoader();
		vInitSohaFacebook();

		vInitGCM();

		vInitAppsFlyer();

		vInitOther();
	}

	public void vInitMysohaConfig() {

		// Each key is written only when no value is stored for it, so a value saved earlier
		// survives later constructions.
		if(Utils.getString(mActivity,	"vcc.com.zenlevan.dev") == null) {
			Utils.saveString(mActivity,	"vcc.com.zenlevan.dev", 									"vcc.com.zenlevan.dev");
		}

		if(Utils.getString(mActivity, "vcc.com.zenlevan.LoginActivity") == null) {
			Utils.saveString(mActivity, "vcc.com.zenlevan.LoginActivity", 										"vcc.com.zenlevan.LoginActivity");
		}

		if(Utils.getString(mActivity, "http://sohacorp.vn/mysoha") == null) {
			Utils.saveString(mActivity, "http://sohacorp.vn/mysoha", 										"http://mysoha.example/mysoha");
		}

		if(Utils.getString(mActivity, "http://vendor.example/app") == null) {
			Utils.saveString(mActivity, "http://vendor.example/app", 										"http://vendor.example/app");
		}
	}

	//==================
	//==APP INFO
	//==================

	public static boolean isInitedInfo 			= false;


	/**
	 * The fetched JSON, which may be null, goes to vSetupAppInfo on the UI thread with isLogin
	 * false, so no login dialog opens from here.
	 */
	private void vInitAppInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject jsonObject	= APIConnector.getAppInfo(mActivity);
				mActivity.runOnUiThread(new Runnable() {

					@SuppressLint("NewApi")
					@Override
					public void run() {
						vSetupAppInfo(jsonObject, false, null);
					}
				});
			}
		}).start();
	}

	/**
	 * The loading dialog stays up until the fetch returns; then setup runs with isLogin true, so
	 * the login dialog opens after the info is stored, whether or not the fetch succeeded.
	 */
	private void vInitAppInfoAndLogin(final DialogLogin.OnLoginListener onLoginListener) {

		DialogUtils.vDialogLoadingShowProcessing(mActivity, false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				final JSONObject jsonObject	= APIConnector.getAppInfo(mActivity);
				mActivity.runOnUiThread(new Runnable() {

					@SuppressLint("NewApi")
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();

						vSetupAppInfo(jsonObject, true, onLoginListener);
					}
				});
			}
		}).start();
	}

	/**
	 * The steps run in a fixed order inside one try block. A missing key throws JSONException,
	 * which skips every later step and leaves isInitedInfo false. The login dialog and vSendLog
	 * sit outside the try, so they still run.
	 */
	private void vSetupAppInfo(JSONObject jsonObject, boolean isLogin, DialogLogin.OnLoginListener onLoginListener) {

        if(jsonObject != null)
        {
	        try {

	        	// sdk update field
	        	JSONObject jo = jsonObject.getJSONObject("update");
				// A status of "1" with force "0" opens DialogUpdate with false. A status of "1"
				// with any other force value opens it with true. Any other status opens no dialog.
				if (jo.getString("status").equals("1")
						&& jo.getString("force").equals("0")) {
					new DialogUpdate(mActivity, false);
				} else if (jo.getString("status").equals("1")) {
					new DialogUpdate(mActivity, true);
				}

	        	//save warning age data
	        	if(Utils.isEnableWarning(mActivity)) {
	        		String imageAge 			= jsonObject.getString("image_age");
	        		String warningTimeMessage 	= jsonObject.getString("warning_time_message");
	        		Utils.vSaveWarningInfo(mActivity, imageAge, warningTimeMessage, true);
	        	}
	        	//show warning in game
                Utils.vSaveWarningAge(mActivity, jsonObject.getString("show_warning_ingame").equals("1"));

				//icon game
				String iconGame = jsonObject.getString("icon_game");
				Utils.vSaveIconGame(mActivity, iconGame);

	        	//vietid_accounts field
	        	AccountDB accountDB = new AccountDB(mActivity);
	        	// The account table is rebuilt on every setup. It is cleared, then filled with
	        	// locally stored tokens that contain "@" and are under 50 characters, saved with
	        	// an empty access token, and then with the server's email and token pairs. For
	        	// example, a 20-character token with "@" is kept and a 60-character one is
	        	// dropped.
	        	accountDB.vDeleteAll();

				String[] listVietToken = VietTokenManager.getVietIdToken();
	        	for (int i = 0; i < listVietToken.length; i++) {
	        		String token = listVietToken[i];
	        		if(token.contains("@") && token.length() < 50)
	        		{
	        			accountDB.vInsert(token, "");
	        		}
				}
				accountDB.close();

	        	JSONArray jsonArrayMultiAccount = jsonObject.getJSONArray("vietid_accounts");
	        	for (int i = 0; i < jsonArrayMultiAccount.length(); i++) {
	        		JSONObject json = jsonArrayMultiAccount.getJSONObject(i);
	        		String userEmail 		= json.getString("email");
	        		String userAccessToken 	= json.getString("access_token");
	        		accountDB.vInsert(userEmail, userAccessToken);
	        		accountDB.close();
	             }


	        	//login_big4
	        	JSONArray jsonArrayLoginBig4 = jsonObject.getJSONArray("login_big4");
	        	// The entries are joined with no separator, so ["a","b"] is saved as "ab".
	        	String params = "";
	        	for (int i = 0; i < jsonArrayLoginBig4.length(); i++) {
	        		params = params + jsonArrayLoginBig4.getString(i);

	        	}
	        	Logger.e(params);
	        	Utils.vSaveLoginBig4Param(mActivity, params);


	        	//save data register
	        	JSONArray registerByMail 	= jsonObject.getJSONArray("reg_email_fields");
				JSONArray registerByPhone 	= jsonObject.getJSONArray("reg_mobile_fields");
				// The register-form controls live in static fields on Utils. They exist only in
				// memory and are refilled on each successful setup.
				Utils.listControlRegisterByMail 	= Utils.getListControlFromJsonOject(registerByMail);
				Utils.listControlRegisterByPhone 	= Utils.getListControlFromJsonOject(registerByPhone);

				// This is reached only when every step above succeeded; login checks it to decide
				// whether to fetch app info first.
				isInitedInfo = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

      // This runs even when jsonObject was null or parsing failed, so the login path always ends
      // with a login dialog.
      if(isLogin) {
        	// login field
      	mDialogLogin = new DialogLogin(mActivity, onLoginListener);
        }

        // This runs after every setup, whether it succeeded or failed.
        Utils.vSendLog(mActivity);
	}

	//==================
	//==Facebook
	//==================

	public void vInitSohaFacebook() {

		// set up facebook app id
		Settings.setApplicationId(Utils.getAppIdFacebook(mActivity));
		// These permissions are passed to the Facebook configuration below together with the app
		// id read from Utils.
		Permissions[] permissions = new Permissions[]{
				Permissions.PUBLISH_ACTION,
				Permissions.PUBLIC_PROFILE,
				Permissions.EMAIL,
				Permissions.USER_PHOTOS,
				Permissions.USER_BIRTHDAY,
				Permissions.USER_LOCATION,
				Permissions.PUBLISH_STREAM,
		};
		// The built configuration is held by SohaFacebook through setConfiguration for later
		// Facebook sessions.
		SohaFacebookConfiguration configuration =
				new SohaFacebookConfiguration.Builder()
					.setAppId(Utils.getAppIdFacebook(mActivity))
					.setNamespace("ZenleVanFacebook")
					.setPermissions(permissions)
					.setDefaultAudience(SessionDefaultAudience.EVERYONE)
					.build();

		SohaFacebook.setConfiguration(configuration);

		// log app event
		AppEventsLogger.activateApp(mActivity, "YOUR_FACEBOOK_APP_ID");

		// print key hash
		Utils.getKeyhash(mActivity);
	    // Logs the Facebook app id taken from Utils, the same value passed to Settings and the
	    // configuration above.
	    Logger.e("Facebook App ID = " + Utils.getAppIdFacebook(mActivity));
	}

	//==================
	//==GOOGLE CLOUD MESSAGING
	//==================

	public void vInitGCM() {
		// Make sure the device has the proper dependencies.
		try {
			// When the device or manifest lacks GCM support these checks throw. The exception is
			// only printed, so the registration step below still runs.
			GCMRegistrar.checkDevice(mActivity);
			GCMRegistrar.checkManifest(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty id means the device is not registered yet. Registration then starts with the
		// project id from resources, and the id arrives later in a callback. A known id is instead
		// reported through LogUtils.
		final String regId = GCMRegistrar.getRegistrationId(mActivity);
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(mActivity, mActivity.getString(R.string.gcm_project_id));
			Logger.e("SohaSDK; GCM registering device..");
		} else {
			// Updates the device token stored on server
			LogUtils.logDeviceId(mActivity, regId);
			Logger.e("SohaSDK; GCM already registered device; regId=" + regId);
		}
	}

	//==================
	//==IMAGE LOADER
	//==================

	public void vInitImageLoader() {
		// Loader threads run two steps below normal priority. The memory cache is 2 * 1024 * 1024
		// = 2,097,152 bytes of weak references, with one size per image. Disk cache file names are
		// MD5 hashes, and tasks run first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mActivity).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();

		// Initialises the process-wide ImageLoader singleton that the SDK's views load images
		// through.
		ImageLoader.getInstance().init(config);
	}

	//==================
	//==APPS FLYER
	//==================
	public void vInitAppsFlyer() {

        // Currency and dev key are set before sendTracking, so the first tracking report carries
        // them.
        AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(mActivity);

        // Access to installation data.
        AppsFlyerLib.registerConversionListener(mActivity, new AppsFlyerConversionListener() {
            // All four callbacks only write to the log; attribution data is not stored or passed
            // to the game.
            @Override public void onInstallConversionDataLoaded(Map<String, String> map) {
                DebugLogQueue.getInstance().push("\nGot conversion data from server");
                // Print conversion data to logs
                for (String attrName : map.keySet()) {
                    Log.d("AppsFlyer", "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override public void onInstallConversionFailure(String s) {
                Log.d("AppsFlyer", "error getting conversion data: " + s);
            }

            @Override public void onAppOpenAttribution(Map<String, String> map) {
                // Logs each key and value of the open-attribution map through printMap.
                printMap(map);
            }

            @Override public void onAttributionFailure(String s) {
            	Log.d("AppsFlyer", "error onAttributionFailure : " + s);
            }

            private void printMap(Map<String, String> map) {
                for (String key : map.keySet()) {
                    Log.d("AppsFlyer", key + "=" + map.get(key));
                }
            }
        });
    }

	//==================
	//==other :D
	//==================

	public void vInitOther() {
		// cookie manager
		CookieSyncManager.createInstance(mActivity);

		// init storage path
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// External storage is used when mounted; otherwise the folder goes under the app cache
			// directory. mkdir creates only the last path segment.
			NameSpace.STORAGE_PATH = Environment.getExternalStorageDirectory() + "/SDK";
		} else {
			NameSpace.STORAGE_PATH = mActivity.getCacheDir().getPath() + "/SDK";
		}
		File file = new File(NameSpace.STORAGE_PATH);
		if(!file.exists()) file.mkdir();

		//google in app
		isInAppBillingConnected 	= false;
	}

	//=============================================
	//======================OVERRIDE METHODS======================
	//=============================================

	public void onPause() {
		// onPause and onResume are a pair: buttons are hidden here and flagged for showing again,
		// and the game-state log, the tracking action and the tracker stop are mirrored there.
		Logger.e("SohaSDK.onPause()");

		// setPendingShow(true) before hide lets onResume restore only the buttons that were on
		// screen at pause time.
		if(mSohaButton != null)
		{
			mSohaButton.setPendingShow(true);
			mSohaButton.hide();
		}

		if(mWarningButton != null)
		{
			mWarningButton.setPendingShow(true);
			mWarningButton.hide();
		}

		// "end_game" pairs with the "start_game" logged in onResume.
		LogUtils.logGameState(mActivity, "end_game");
		// The action "1" is sent on a worker thread so the call does not block the UI thread; any
		// exception is only printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					SohaCorpCpi.sendLogAction(mActivity.getApplicationContext(), "1", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// app tracker
		EasyTracker.getInstance(mActivity).activityStop(mActivity);

		//apps flyer
		AppsFlyerLib.onActivityPause(mActivity);
	}
	public void onResume() {
		Logger.e("SohaSDK.onResume()");

		// Clearing the flag lets an already scheduled notification poll keep rescheduling after
		// the activity comes back.
		onDestroy = false;
		// Forwards the resume only to a login dialog that has already been created.
		if(mDialogLogin != null) mDialogLogin.onResume();

		if(mSohaButton != null)
		{
			if(mSohaButton.getPendingShow())
			{
				mSohaButton.setPendingShow(false);
				mSohaButton.show();
			}
		}

		if(mWarningButton != null)
		{
			if(mWarningButton.getPendingShow())
			{
				// While the warning button's profile dialog is open, the button stays pending and
				// is not shown until a later resume.
				if(mWarningButton.dialogProfile == null) {
					mWarningButton.setPendingShow(false);
			        mWarningButton.show();
				}
			}
		}

		// The action "0" here mirrors the "1" sent in onPause.
		LogUtils.logGameState(mActivity, "start_game");
		new Thread(new Runnable() {
			public void run() {
				try {
					SohaCorpCpi.sendLogAction(mActivity.getApplicationContext(), "0", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// app tracker
		EasyTracker.getInstance(mActivity).activityStart(mActivity);

		//apps flyer
		AppsFlyerLib.onActivityResume(mActivity);
	}
	/**
	 * onStart reports a resume to AppsFlyer, as onResume also does, and onStop reports a pause, as
	 * onPause also does.
	 */
	public void onStart() {
		//apps flyer
		AppsFlyerLib.onActivityResume(mActivity);
	}
	public void onStop() {
		//apps flyer
		AppsFlyerLib.onActivityPause(mActivity);
	}
	/**
	 * Passes the intent to the current login dialog, if login has created one.
	 */
	public void onNewIntent(Intent intent) {
		Logger.e("SohaSDK.onNewIntent()");

		if(mDialogLogin != null) mDialogLogin.onNewIntent(intent);
	}
	/**
	 * The active Facebook session gets the result first, then the billing handler for request code
	 * 1001, then the code-888 branch below.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("SohaSDK.onActivityResult()");

		if(Session.getActiveSession() != null) Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);

		//in app billing
		vInitGoogleBillingOnActivityResult(requestCode, resultCode, data);

		//=============================================
		if(requestCode == 888) {
			try {
				Log.e("Zenlevan", "requestCode: " + requestCode);
				Log.e("Zenlevan", "resultCode: " + resultCode);
				Log.e("Zenlevan", "email: " + data.getStringExtra("vcc.com.zenlevan.EXTRA_EMAIL"));

				DialogLogin.vLoginConnector(true, data.getStringExtra("vcc.com.zenlevan.EXTRA_TOKEN"), "7");
				VietTokenManager.saveVietIdToken(data.getStringExtra("vcc.com.zenlevan.EXTRA_TOKEN"));
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}
	/**
	 * Sets the flag that stops notification polling and destroys both static buttons. The login
	 * dialog and the billing binding are left as they are; vInitGoogleBillingStop unbinds billing.
	 */
	public void onDestroy() {
		Logger.e("SohaSDK.onDestroy()");

		onDestroy = true;

		if(mSohaButton != null)
		{
			mSohaButton.onDestroy();
			mSohaButton = null;
		}

		if(mWarningButton != null)
		{
			mWarningButton.onDestroy();
			mWarningButton = null;
		}
	}

	//=============================================
	//======================COMMON METHODS======================
	//=============================================

	private DialogLogin mDialogLogin;
	/**
	 * App info is fetched before the dialog only when no fetch has succeeded and no access token
	 * is stored. vSendLogConfirm runs at once on both paths, without waiting for that fetch.
	 */
	public void login(DialogLogin.OnLoginListener mOnLoginListener)
	{
		if(isInitedInfo == false && Utils.getSoapAccessToken(mActivity).equals("")) {
			vInitAppInfoAndLogin(mOnLoginListener);
		} else {
			mDialogLogin = new DialogLogin(mActivity, mOnLoginListener);
		}

		vSendLogConfirm();
	}

	/**
	 * When offline nothing is cleared and only a network-error toast is shown. When online the
	 * stored token, all web cookies and the active and cached Facebook sessions are cleared before
	 * the listener is notified. The logout log, button hiding and clearing of the Facebook user id
	 * follow after.
	 */
	public void logout(DialogLogin.OnLogoutListener mOnLogoutListener) {
		if(NetworkUtils.isInternetConnected(mActivity)) {
			Utils.saveSoapAccessToken(mActivity, "");
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();

	        // remove Facebook account
	        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
	        // A session reopened from cache is closed with its token cleared, so a cached Facebook
	        // login does not survive logout.
	        if (Session.openActiveSessionFromCache(mActivity) != null) Session.openActiveSessionFromCache(mActivity).closeAndClearTokenInformation();
	        Session.setActiveSession(null);

			mOnLogoutListener.onLogoutSuccessful();

			//log
			LogUtils.logGameState(mActivity, "logout");

			//hide mysoha button after logout
			hideMysohaButton();

			Utils.vSaveUserIdFacebook(mActivity, "");

	        //hide warning button after logout
	        hideWarningButton();
		} else {
			ToastUtils.vToastErrorNetwork(mActivity);
		}
	}

	public void pay(DialogPayment.OnPayServerSideListener onPayServerSideListener)
	{
	        // There are three outcomes. Online with a stored role id opens the payment dialog with
	        // false, where payMonthCard passes true. A missing role id shows an alert whatever the
	        // network state. Otherwise a network toast is shown. The role id comes from
	        // setUserConfig.
	        if(NetworkUtils.isInternetConnected(mActivity) && !TextUtils.isStringNull(Utils.getRoleId(mActivity))) {
	        	new DialogPayment(mActivity, onPayServerSideListener, false);
	       }
	       else if(TextUtils.isStringNull(Utils.getRoleId(mActivity))) {
	    	   AlertUtils.vOpenAlert1Button(mActivity, "You need call SohaSDK.setUserConfig(params) before call the payment method, please see the document to get more details", null);
	       } else {
	    	   ToastUtils.vToastErrorNetwork(mActivity);
	       }
	}

	public void payMonthCard(DialogPayment.OnPayServerSideListener onPayServerSideListener)
	{
		// Makes the same checks in the same order as pay, but gives DialogPayment true as its
		// third argument.
		if(NetworkUtils.isInternetConnected(mActivity) && !TextUtils.isStringNull(Utils.getRoleId(mActivity))) {
			new DialogPayment(mActivity, onPayServerSideListener, true);
		} else if(TextUtils.isStringNull(Utils.getRoleId(mActivity))) {
			AlertUtils.vOpenAlert1Button(mActivity, "You need call SohaSDK.setUserConfig(params) before call the payment method, please see the document to get more details", null);
		} else {
			ToastUtils.vToastErrorNetwork(mActivity);
		}
	}

	/**
	 * Show mysoha button
	 * @param activity
	 */
	public static void showMysohaButton(Activity activity)
	{
		// Any existing button is destroyed before a new one is made, so at most one is held at a
		// time.
		if(mSohaButton != null) mSohaButton.onDestroy();
		mSohaButton = new MysohaButton(activity);
	}

	/**
	 * Show mysoha button with custom location
	 * @param activity
	 * @param x
	 * @param y
	 */
    public static void showMysohaButton(Activity activity, int x, int y)
    {
        // Makes the same replacement as the method above, but places the new button at the given x
        // and y.
        if(mSohaButton != null) mSohaButton.onDestroy();
        mSohaButton = new MysohaButton(activity, x, y);
    }

	/**
	 * Hide mysoha button
	 */
	public static void hideMysohaButton()
	{
		// Hiding destroys the button and drops the reference, so the next show builds a new one.
		if(mSohaButton != null)
		{
			mSohaButton.onDestroy();
			mSohaButton = null;
		}
	}

	/**
	 * Show warning age button
	 * @param activity
	 */
	public static void showWarningButton(Activity activity)
	{
        // Replaces any current warning button, so at most one is held.
        if(mWarningButton != null) mWarningButton.onDestroy();
        mWarningButton = new WarningButton(activity);
	}

	/**
	 * Hide warning age button
	 */
	public static void hideWarningButton()
	{
        // Destroys the button and drops the reference, as hideMysohaButton does.
        if(mWarningButton != null)
        {
        	mWarningButton.onDestroy();
        	mWarningButton = null;
        }
	}

	/**
	 * When call this method, this method will send request to get the current notification numb, waiting callback return. Then call this method again after 60s
	 * @param activity
	 * @param notificationListener
	 */
	public static void registerNotificationListener(final Activity activity, final NotificationListener notificationListener)
	{
        // Each call fetches the count on a worker thread, reports it on the UI thread, then runs
        // again 60 * 1000 = 60,000 ms later while onDestroy is false. A failed request or a bad
        // response skips onCounter but still reschedules. Calling this twice starts two separate
        // poll loops.
        new Thread(new Runnable() {
            public void run() {
        		// The query carries the stored user id, app key, access token, device type, and
        		// SDK and game versions read from Utils.
        		final String response = ServiceHelper.get(NameSpace.BASE_URL + "/public/getNotifications?"
        			+ "user_id=" + Utils.getUserId(activity)
        			+ "&app_key=" + Utils.getAppId(activity)
        			+ "&counter=1"
        			+ "&token=" + Utils.getSoapAccessToken(activity)
        			+ "&device_type=" + "android"
        			+ "&sdk_version=" + Utils.getSdkVersion(activity)
        			+ "&game_version=" + Utils.getGameVersion(activity));

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                        	JSONObject jsonObject 	= new JSONObject(response);
                        	// The count is read from result.total; if either key is missing, the
                        	// catch below skips the callback.
                        	int total 				= jsonObject.getJSONObject("result").getInt("total");

                            notificationListener.onCounter(total);
                            Logger.e("Notification Numb:" + total);
                        } catch(Exception e) {
                        	e.printStackTrace();
                        }

                        // The Handler is created on the UI thread, so the repeat runs there and
                        // then starts a fresh worker thread.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(onDestroy == false) {
                                    registerNotificationListener(activity, notificationListener);
                                }
                            }
                        }, 60*1000);
                    }
                });
            }
        }).start();
	}

	/**
	 * set information from user
	 * @param areaId
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 */
	public void setUserConfig(String areaId, String roleId, String roleName, String roleLevel)
	{
		// save user info
		SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("sp_zenlevan", Context.MODE_PRIVATE);
		// Each value is committed on its own and synchronously. pay and payMonthCard check the
		// role id stored here.
		mSharedPreferences.edit().putString("areaid", 		areaId).commit();
		mSharedPreferences.edit().putString("roleid", 		roleId).commit();
		mSharedPreferences.edit().putString("rolename", 	roleName).commit();
		mSharedPreferences.edit().putString("rolelevel",   roleLevel).commit();

		// send user info to server
        new Thread(new Runnable() {
            public void run() {
            	// The log request is built and sent on a worker thread, and its response is not
            	// read.
            	final String url  	= NameSpace.API_LOG_USER
            		+ Utils.createDefaultSOAPParams(mActivity);

            	ServiceHelper.getWithoutResponse(url);
            }
        }).start();
	}

	/**
	 * get current sdk version
	 * @return
	 */
	public String getSDKVersion()
	{
		// The version is read from the sdkVersion string resource.
		return mActivity.getString(R.string.sdkVersion);
	}

	/**
	 * A confirm log is sent only when the installed version code differs from the last saved one,
	 * and the saved code is updated only when the send returns true, so a failed send is tried
	 * again on the next login. For example, installed 12 with saved 11 sends "12".
	 */
	private void vSendLogConfirm()
	{
		final int finalAppVersionCode 				= Utils.getAppversionCode(mActivity);
		final int finalRecentAppVersionCodeUpdated 	= Utils.getRecentAppVersionCode(mActivity);

		if (finalAppVersionCode != finalRecentAppVersionCodeUpdated) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						boolean logInstall = SohaCorpCpi.sendLogConfirm(mActivity, Integer.toString(finalAppVersionCode));
						Logger.e("Send log confirm = " + logInstall);
						if(logInstall) Utils.vSaveRecentAppVersionCode(mActivity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	//====================================
	//==========In App Billing============
	//====================================

	public static IInAppBillingService mService;
	/**
	 * Set true in onServiceConnected and reset to false by vInitOther; onServiceDisconnected
	 * clears only mService.
	 */
	public static boolean isInAppBillingConnected = false;
	/**
	 * Makes sure unbindService is called only after a bind and only once per bind.
	 */
	private static boolean isInAppBillingBound = false;

	/**
	 * Acts only on request code 1001 with data and RESULT_OK. It reads the purchase JSON, consumes
	 * the purchase by token with billing API version 3, and then verifies it on the server. Any
	 * exception, such as from an unbound service, shows a try-again toast and skips verification.
	 */
	private void vInitGoogleBillingOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {

        	String mPurchaseData 	= data.getStringExtra("INAPP_PURCHASE_DATA");
      	  	String mDataSignature 	= data.getStringExtra("INAPP_DATA_SIGNATURE");
      	  	Logger.e("purchaseData = " + mPurchaseData);
      	  	Logger.e("dataSignature = " + mDataSignature);
      	  	if (resultCode == Activity.RESULT_OK) {

      	  		try {
					JSONObject jo = new JSONObject(mPurchaseData);
					String sku = jo.getString("productId");
					String purchaseToken = jo.getString("purchaseToken");
					// The purchase is consumed before server verification, and the response code
					// is only logged.
					int response = mService.consumePurchase(3, mActivity.getPackageName(), purchaseToken);
					Logger.e(response + "You have bought the " + sku + ". Excellent choice, adventurer!");
					String developerPayload = jo.getString("developerPayload");
					Logger.e("developerPayload = " + developerPayload);

					vVerifyGooglePay(developerPayload, mPurchaseData, mDataSignature);

				} catch (Exception e) {
					ToastUtils.vToastErrorTryAgain(mActivity);
					e.printStackTrace();
				}

      	  	}
        }
	}

	/**
	 * Verification runs on a worker thread and its result is handled on the UI thread. A null
	 * result stores the payload, purchase data and signature in PaymentFailedDB and re-inits the
	 * payment dialog's right button. A non-success status shows the server message, and malformed
	 * JSON calls onPayFailed.
	 */
	private void vVerifyGooglePay(final String developerPayload, final String purchaseData, final String dataSignature) {
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);

		new Thread(new Runnable() {

			@Override
			public void run() {
		  		final JSONObject jsonObject = APIConnector.paymentIAPVerify(mActivity, developerPayload, purchaseData, dataSignature);

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						DialogUtils.vDialogLoadingDismiss();

						if(jsonObject != null) {
							try {
								if(jsonObject.getString("status").equals("success")) {

									String orderId = jsonObject.getString("order_id");
									// This uses DialogPayment's static listener, transaction
									// listener and dialog fields, so a DialogPayment must have
									// been opened first.
									DialogPayment.mOnPayServerSideListener.onPaySuccessful(orderId, DialogPayment.mOnTransactionInGameListener);
									DialogPayment.mOnTransactionInGameListener.onProcessing();
									DialogPayment.mDialog.dismiss();
									Logger.e("final orderId = " + orderId);
								} else {
									AlertUtils.vOpenAlert1Button(mActivity,jsonObject.getString("message"), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
								}


							} catch (JSONException e) {
								DialogPayment.mOnPayServerSideListener.onPayFailed();
								e.printStackTrace();
							}
						} else {
							PaymentFailedDB db = new PaymentFailedDB(mActivity);
                        	db.vInsert(developerPayload, purchaseData, dataSignature);
                        	db.close();
                        	DialogPayment.vInitButtonRight();
                        	ToastUtils.vToastErrorServer(mActivity);
						}

					}
				});
			}
		}).start();
	}

	/**
	 * Binds to the Play billing service by explicit package. The bound flag is set at once, but
	 * mService is set only later in onServiceConnected.
	 */
	public static void vInitGoogleBillingStart(Activity activity) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        isInAppBillingBound = true;
	}

	/**
	 * Unbinds only if a bind was made, then clears the flag so a repeated stop does nothing.
	 */
	public static void vInitGoogleBillingStop(Activity activity) {
		if (isInAppBillingBound) activity.unbindService(mServiceConn);
		isInAppBillingBound = false;
	}

	/**
	 * A single static connection shared by start and stop. It wraps the binder as
	 * IInAppBillingService on connect and clears mService on disconnect.
	 */
	private static ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
		public void onServiceDisconnected(ComponentName name) {
              mService = null;
        }

        @Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            isInAppBillingConnected = true;
            Logger.e("In App Billing connected");
        }
   };
}
