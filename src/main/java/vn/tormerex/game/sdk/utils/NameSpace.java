/*
 * Holds the SDK's storage folder and the server endpoints, each built by joining the base with a
 * path that ends in '?'. Callers append Utils.createDefaultSOAPParams right after that '?' and
 * then '&'-prefixed pairs.
 */
package vn.tormerex.game.sdk.utils;

/**
 * Storage path and server URLs. Every URL ending in "?" takes Utils.createDefaultSOAPParams.
 */
public class NameSpace {

	/** Folder for the SDK's files, set by SohaSDK.vInitOther. */
	public static String STORAGE_PATH;

	/** Base of every server URL; the setting "sdk.server.url" points it elsewhere. */
	public static final String BASE_URL = System.getProperty("sdk.server.url", "https://sdk.zenlevan.example");

	/**
	 * Each constant is joined when the class loads, so a later change to the 'sdk.server.url'
	 * property leaves all of them unchanged.
	 */
	public static final String API_APP_INFO			= BASE_URL + "/api/app_info?";
	public static final String API_LOGIN			= BASE_URL + "/api/login?";
	public static final String API_USER_INFO		= BASE_URL + "/api/user_info?";
	public static final String API_REGISTER_MAIL	= BASE_URL + "/api/register_mail?";
	public static final String API_REGISTER_PHONE	= BASE_URL + "/api/register_phone?";
	public static final String API_VERIFY_CODE		= BASE_URL + "/api/verify_code?";
	public static final String API_VERIFY_OTP		= BASE_URL + "/api/verify_otp?";
	public static final String API_LOST_PASSWORD	= BASE_URL + "/api/lost_password?";
	public static final String API_PAYMENT_ITEMS	= BASE_URL + "/api/payment_items?";
	public static final String API_PAYMENT_VERIFY	= BASE_URL + "/api/iap_verify?";
	public static final String API_LOG_USER			= BASE_URL + "/api/log_user?";
	public static final String API_LOG_GAME_STATE	= BASE_URL + "/api/log_state?";
	public static final String API_LOG_DEVICE		= BASE_URL + "/api/log_device?";
	public static final String API_SEND_LOG			= BASE_URL + "/api/send_log?";
	/**
	 * The WEB_ entries point at pages rather than API calls, and also end in '?' for the default
	 * params.
	 */
	public static final String WEB_LOGIN			= BASE_URL + "/web/login?";
	public static final String WEB_CONTENT_POLICY	= BASE_URL + "/web/policy?";
}
