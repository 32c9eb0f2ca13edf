/*
 * Builds each request as endpoint, then the default params, then '&'-prefixed encoded pairs, runs
 * it as a blocking GET through ServiceHelper, and parses the reply body as a JSON object. The
 * public methods differ only in endpoint and pairs; call does the shared fetch and parse, and its
 * null stands for both a failed request and a reply that is not an object.
 */
package vn.tormerex.game.sdk.server;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tormerex.game.sdk.adapter.RegisterControl;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.ServiceHelper;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Blocking server calls (run them off the UI thread). Each returns the reply, or null when the server
 * is unreachable or the reply is not JSON.
 */
public class APIConnector {

	public static JSONObject getAppInfo(Context context) {
		return call(context, NameSpace.API_APP_INFO, "");
	}

	/**
	 * Logs in with a big4 token (isLoginBig4) or with username and password.
	 */
	public static JSONObject login(Context context, boolean isLoginBig4, String big4AccessToken, String big4Type, String username, String password) {
		// For a password login, type and token go as empty values, e.g.
		// '&type=&token=&username=a%40b&password=...'; for a big4 login the username and password
		// still go, as the caller passed them.
		return call(context, NameSpace.API_LOGIN,
			pair("type", isLoginBig4 ? big4Type : "")
			+ pair("token", isLoginBig4 ? big4AccessToken : "")
			+ pair("username", username)
			+ pair("password", password));
	}

	public static JSONObject registerByMail(Context context, List<RegisterControl> controls) {
		return call(context, NameSpace.API_REGISTER_MAIL, controls(controls));
	}

	public static JSONObject registerByPhone(Context context, List<RegisterControl> controls) {
		return call(context, NameSpace.API_REGISTER_PHONE, controls(controls));
	}

	public static JSONObject varifyCode(Context context, String code, String activeToken) {
		return call(context, NameSpace.API_VERIFY_CODE, pair("code", code) + pair("active_token", activeToken));
	}

	public static JSONObject varifyOTPCode(Context context, String otp, String otpToken) {
		return call(context, NameSpace.API_VERIFY_OTP, pair("otp", otp) + pair("otp_token", otpToken));
	}

	public static JSONObject lostPassword(Context context, String account) {
		return call(context, NameSpace.API_LOST_PASSWORD, pair("account", account));
	}

	public static JSONObject getPaymentItems(Context context, boolean isMonthCard) {
		// The server gets '1' or '0', never a boolean word.
		return call(context, NameSpace.API_PAYMENT_ITEMS, pair("month_card", isMonthCard ? "1" : "0"));
	}

	public static JSONObject paymentIAPVerify(Context context, String developerPayload, String purchaseData, String dataSignature) {
		return call(context, NameSpace.API_PAYMENT_VERIFY,
			pair("developer_payload", developerPayload)
			+ pair("purchase_data", purchaseData)
			+ pair("signature", dataSignature));
	}

	private static String pair(String name, String value) {
		// Each pair starts with '&', so pairs join after the default params; both parts are
		// URI-encoded and a null value becomes empty, e.g. name 'a b' with value null gives
		// '&a%20b='.
		return "&" + Uri.encode(name) + "=" + (value == null ? "" : Uri.encode(value));
	}

	private static String controls(List<RegisterControl> controls) {
		StringBuilder params = new StringBuilder();
		// A null list yields no pairs.
		if (controls != null) {
			for (RegisterControl control : controls) params.append(pair(control.name, control.value));
		}
		return params.toString();
	}

	private static JSONObject call(Context context, String api, String params) {
		String body = ServiceHelper.get(api + Utils.createDefaultSOAPParams(context) + params);
		if (body == null) return null;
		try {
			// A body that is JSON but not an object, such as an array, also throws here and
			// returns null.
			return new JSONObject(body);
		} catch (JSONException e) {
			Logger.e("APIConnector: reply is not JSON");
			return null;
		}
	}
}
