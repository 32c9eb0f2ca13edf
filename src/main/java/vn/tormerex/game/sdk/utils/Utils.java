package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.adapter.RegisterControl;

/**
 * Saved settings (SharedPreferences "sp_sdk") and app facts.
 */
public class Utils {

	private static final String SP_SDK 		= "sp_sdk";
	private static final String SP_GAME 	= "sp_zenlevan";

	/** Register forms from the app info. */
	public static ArrayList<RegisterControl> listControlRegisterByMail 	= new ArrayList<RegisterControl>();
	public static ArrayList<RegisterControl> listControlRegisterByPhone = new ArrayList<RegisterControl>();

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE);
	}

	private static String enc(String value) {
		return value == null ? "" : Uri.encode(value);
	}

	/**
	 * @return the saved value, null when unset
	 */
	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	/**
	 * @return the access token, "" when none
	 */
	public static String getSoapAccessToken(Context context) {
		return sp(context).getString("access_token", "");
	}

	public static void saveSoapAccessToken(Context context, String accessToken) {
		saveString(context, "access_token", accessToken);
	}

	public static void saveUserId(Context context, String userId) {
		saveString(context, "user_id", userId);
	}

	/**
	 * @return the user id, "" when none
	 */
	public static String getUserId(Context context) {
		return sp(context).getString("user_id", "");
	}

	public static void saveUserName(Context context, String userName) {
		saveString(context, "user_name", userName);
	}

	/**
	 * @return the role id set by SohaSDK.setUserConfig, null when none
	 */
	public static String getRoleId(Context context) {
		return context.getSharedPreferences(SP_GAME, Context.MODE_PRIVATE).getString("roleid", null);
	}

	public static String getAppId(Context context) {
		return context.getString(R.string.app_key);
	}

	public static String getAppIdFacebook(Context context) {
		return context.getString(R.string.facebook_app_id);
	}

	public static String getSdkVersion(Context context) {
		return context.getString(R.string.sdkVersion);
	}

	public static String getGameVersion(Context context) {
		return AppUtils.getAppversionName(context);
	}

	/**
	 * @return the app's version code, 0 when unknown
	 */
	public static int getAppversionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * @return the version code saved by vSaveRecentAppVersionCode, -1 when none
	 */
	public static int getRecentAppVersionCode(Context context) {
		return sp(context).getInt("recent_version_code", -1);
	}

	public static void vSaveRecentAppVersionCode(Context context) {
		sp(context).edit().putInt("recent_version_code", getAppversionCode(context)).apply();
	}

	/**
	 * @return the Base64 SHA of the signing certificate, "" when none
	 */
	public static String getKeyhash(Context context) {
		String keyHash = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures != null && info.signatures.length > 0) {
				Signature signature = info.signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			Logger.e("getKeyhash: " + e);
		}
		Logger.e("KeyHash = " + keyHash);
		return keyHash;
	}

	/**
	 * @return true until the app info turns the age warning off
	 */
	public static boolean isEnableWarning(Context context) {
		return sp(context).getBoolean("enable_warning", true);
	}

	public static void vSaveWarningInfo(Context context, String imageAge, String warningTimeMessage, boolean enable) {
		sp(context).edit()
			.putString("warning_image", imageAge)
			.putString("warning_message", warningTimeMessage)
			.putBoolean("enable_warning", enable)
			.apply();
	}

	/**
	 * @return the warning picture url, "" when none
	 */
	public static String getWarningImage(Context context) {
		return sp(context).getString("warning_image", "");
	}

	/**
	 * @return the warning text, "" when none
	 */
	public static String getWarningMessage(Context context) {
		return sp(context).getString("warning_message", "");
	}

	public static void vSaveWarningAge(Context context, boolean enable) {
		sp(context).edit().putBoolean("warning_age", enable).apply();
	}

	/**
	 * @return true when the warning button shows in game
	 */
	public static boolean isEnableWarningAge(Context context) {
		return sp(context).getBoolean("warning_age", false);
	}

	public static void vSaveIconGame(Context context, String iconGame) {
		saveString(context, "icon_game", iconGame);
	}

	/**
	 * @return the game icon url, "" when none
	 */
	public static String getIconGame(Context context) {
		return sp(context).getString("icon_game", "");
	}

	public static void vSaveLoginBig4Param(Context context, String param) {
		saveString(context, "login_big4", param);
	}

	/**
	 * @return the joined login_big4 names, "" when none
	 */
	public static String getLoginBig4Param(Context context) {
		return sp(context).getString("login_big4", "");
	}

	/**
	 * @return true until vDisableDialogWarning
	 */
	public static boolean isEnableDialogWarning(Context context) {
		return sp(context).getBoolean("dialog_warning", true);
	}

	public static void vDisableDialogWarning(Context context) {
		sp(context).edit().putBoolean("dialog_warning", false).apply();
	}

	public static void setPendingLoginMySoha(Context context, boolean pending) {
		sp(context).edit().putBoolean("pending_login_mysoha", pending).apply();
	}

	public static boolean getPendingLoginMySoha(Context context) {
		return sp(context).getBoolean("pending_login_mysoha", false);
	}

	public static void vSaveUserIdFacebook(Context context, String userIdFacebook) {
		saveString(context, "user_id_facebook", userIdFacebook);
	}

	/**
	 * @return the query params every server call takes, without a leading "?" or "&"
	 */
	public static String createDefaultSOAPParams(Context context) {
		SharedPreferences game = context.getSharedPreferences(SP_GAME, Context.MODE_PRIVATE);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "app_key=" 		+ enc(getAppId(context))
			+ "&access_token=" 	+ enc(getSoapAccessToken(context))
			+ "&user_id=" 		+ enc(getUserId(context))
			+ "&area_id=" 		+ enc(game.getString("areaid", ""))
			+ "&role_id=" 		+ enc(game.getString("roleid", ""))
			+ "&role_name=" 	+ enc(game.getString("rolename", ""))
			+ "&role_level=" 	+ enc(game.getString("rolelevel", ""))
			+ "&sdk_version=" 	+ enc(getSdkVersion(context))
			+ "&game_version=" 	+ enc(getGameVersion(context))
			+ "&device_type=android"
			+ "&device_id=" 	+ enc(deviceId);
	}

	/**
	 * Sends the start log on a worker thread.
	 */
	public static void vSendLog(Context context) {
		LogUtils.vSend(context, NameSpace.API_SEND_LOG, "");
	}

	/**
	 * @return the register controls described by the array
	 */
	public static ArrayList<RegisterControl> getListControlFromJsonOject(JSONArray jsonArray) throws JSONException {
		ArrayList<RegisterControl> list = new ArrayList<RegisterControl>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(RegisterControl.fromJson(jsonArray.getJSONObject(i)));
		}
		return list;
	}
}
