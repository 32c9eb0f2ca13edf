package vn.tormerex.game.sdk.utils;

import android.content.Context;
import android.widget.EditText;

public class ColorUtils {

	/**
	 * Sets the hint colour to the field's text colour at half opacity.
	 */
	public static void vSetHintColor(Context context, EditText editText) {
		if (editText == null) return;
		int color = editText.getCurrentTextColor();
		editText.setHintTextColor((color & 0x00FFFFFF) | 0x80000000);
	}
}
