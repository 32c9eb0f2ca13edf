package vn.tormerex.game.sdk.utils;

public class TextUtils {

	/**
	 * @return true when the text is null or empty
	 */
	public static boolean isStringNull(String text) {
		return text == null || text.length() == 0;
	}
}
