package vn.tormerex.game.sdk.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.PatternSyntaxException;

import vn.tormerex.game.sdk.utils.Logger;

/**
 * One field of a register form as the server describes it, with the value typed into it.
 */
public class RegisterControl {

	public String name, label, type, pattern, message;
	public boolean required;
	public String value = "";

	/**
	 * @param json {"name","label","type","required":1|0,"pattern","message"}
	 */
	public static RegisterControl fromJson(JSONObject json) throws JSONException {
		RegisterControl control = new RegisterControl();
		control.name = json.getString("name");
		control.label = json.optString("label", control.name);
		control.type = json.optString("type", "text");
		control.required = json.optInt("required", 0) == 1 || json.optBoolean("required", false);
		control.pattern = json.optString("pattern", "");
		control.message = json.optString("message", "");
		return control;
	}

	/**
	 * A required field must not be empty; a non-empty value must match the pattern, if any.
	 */
	public boolean isValid() {
		if (value == null || value.length() == 0) {
			return !required;
		}
		if (pattern == null || pattern.length() == 0) {
			return true;
		}
		try {
			return value.matches(pattern);
		} catch (PatternSyntaxException e) {
			Logger.e("RegisterControl: bad pattern of " + name + ": " + pattern);
			return true;
		}
	}
}
