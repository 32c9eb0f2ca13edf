/*
 * Backs a ListView of register fields with RegisterControl objects; each row is an EditText whose
 * ControlWatcher copies typed text into the control at the row's position. After each copy, and
 * once in the constructor, vCheckData checks every control and reports to OnDataRegisterSuccess.
 * The constructor also makes the new instance the static latest, so building a newer form changes
 * what getData serialises.
 */
package vn.tormerex.game.sdk.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.List;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.OnDataRegisterSuccess;
import vn.tormerex.game.sdk.utils.ColorUtils;

/**
 * A register form: one row per field. Every change is written into the field's control and the
 * whole form is checked again, which the listener hears as checkDataOk or checkDataFail.
 */
public class ListRegisterControlAdapter extends BaseAdapter {

	/** The latest form, read by getData() */
	private static ListRegisterControlAdapter latest;

	private final List<RegisterControl> listControl;
	private final Activity mActivity;
	private final OnDataRegisterSuccess onDataRegisterSuccess;

	public ListRegisterControlAdapter(List<RegisterControl> listControl, Activity activity, OnDataRegisterSuccess onDataRegisterSuccess) {
		this.listControl = listControl;
		this.mActivity = activity;
		this.onDataRegisterSuccess = onDataRegisterSuccess;
		latest = this;
		// The listener hears about the form before any typing, so a form with an empty required
		// field starts with checkDataFail.
		vCheckData();
	}

	public List<RegisterControl> getListControl() {
		return listControl;
	}

	/**
	 * @return "name=value&..." of the latest form, values URL-encoded (a space is "%20")
	 */
	public static String getData() {
		// Fields are joined in list order with no leading '&'. For fields user holding 'a b' and
		// pass holding 'x', the result is 'user=a%20b&pass=x'. With no form built yet, or an empty
		// one, the result is an empty string.
		StringBuilder data = new StringBuilder();
		if (latest != null) {
			for (RegisterControl control : latest.listControl) {
				if (data.length() > 0) {
					data.append('&');
				}
				data.append(control.name).append('=').append(Uri.encode(control.value));
			}
		}
		return data.toString();
	}

	/**
	 * Stops at the first invalid control, so checkDataFail is sent at most once per check. An
	 * empty list counts as valid and gives checkDataOk.
	 */
	void vCheckData() {
		for (RegisterControl control : listControl) {
			if (!control.isValid()) {
				onDataRegisterSuccess.checkDataFail();
				return;
			}
		}
		onDataRegisterSuccess.checkDataOk();
	}

	@Override
	public int getCount() {
		return listControl.size();
	}

	@Override
	public RegisterControl getItem(int position) {
		return listControl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ControlWatcher watcher;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_register_control, parent, false);
			EditText etControl = convertView.findViewById(R.id.etControl);
			ColorUtils.vSetHintColor(mActivity, etControl);
			watcher = new ControlWatcher(etControl);
			etControl.addTextChangedListener(watcher);
			// The watcher is kept in the row's tag so a recycled row reuses its one listener
			// instead of adding another to the same EditText.
			convertView.setTag(watcher);
		} else {
			watcher = (ControlWatcher) convertView.getTag();
		}

		// A recycled row: detach it from its old field while it is refilled
		watcher.position = -1;
		RegisterControl control = listControl.get(position);
		EditText etControl = watcher.etControl;
		etControl.setHint(control.label);
		etControl.setInputType(getInputType(control.type));
		// setText fires afterTextChanged, which sees position -1 and returns. Without that, the
		// old field's value would be overwritten and the form rechecked. The real position is set
		// only after this line.
		etControl.setText(control.value);
		etControl.setError(null);
		watcher.position = position;
		return convertView;
	}

	/**
	 * Maps the server's type string to a keyboard type; any other type, null included, gets plain
	 * text.
	 */
	private static int getInputType(String type) {
		if ("password".equals(type)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if ("email".equals(type)) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if ("phone".equals(type)) {
			return InputType.TYPE_CLASS_PHONE;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	/**
	 * Writes a row's text into the control at its current position
	 */
	private class ControlWatcher implements TextWatcher {

		final EditText etControl;
		int position = -1;

		ControlWatcher(EditText etControl) {
			this.etControl = etControl;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// -1 marks a row that is being refilled. The upper bound guards against a position
			// from a list that has since shrunk.
			if (position < 0 || position >= listControl.size()) {
				return;
			}
			RegisterControl control = listControl.get(position);
			control.value = s.toString();

			// Show the field's own message while its value is wrong
			if (control.value.length() > 0 && !control.isValid() && control.message != null && control.message.length() > 0) {
				etControl.setError(control.message);
			} else {
				etControl.setError(null);
			}
			// Every keystroke rechecks the whole form, not just this field.
			vCheckData();
		}
	}
}
