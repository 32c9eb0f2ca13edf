/*
 * Tests the registration flows. Each test opens the registration form from the login dialog, fills
 * its input rows, and follows the server's answers through code, OTP or policy dialogs until the
 * user is logged in. The form's ListView rows exist only after a layout pass, so row() measures
 * and lays out the list before every access. Several dialogs can be showing at once, so dialogs
 * are found newest first, skipping the one they were opened from.
 */
package vn.zenlevan.sg66ar;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.dialogs.DialogVarifyOTP;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends GameTest {

	/** By phone; taken phone, wrong code and resend on the way. */
	@Test
	public void byPhoneWithCode() throws Exception {
		// Two unique phone numbers: t is registered and activated on the server first, and p stays
		// free.
		String t = phone(), p = phone();
		// Activation uses the code last sent to t and the active_token returned by the
		// registration.
		JSONObject a = new JSONObject(get("/api/register_phone?password=secret1&phone=" + t));
		get("/api/verify_code?code=" + SERVER.lastSms(t) + "&active_token=" + a.getString("active_token"));
		Dialog r = register();
		fill(r, t, "secret1");
		submit(r);
		// Submitting t gets the taken-phone error. Only the phone row is then changed to p; the
		// password row keeps secret1.
		waitFor(() -> text(r, R.id.tvMessage).equals("This phone number is already registered"));
		fill(r, p);
		submit(r);
		// A free phone leads to a code dialog: a wrong code, then a resend, then the right code
		// logs in.
		Dialog c = open(r, R.id.edVarifyCode);
		type(c, R.id.edVarifyCode, "x");
		click(c, R.id.btVarify);
		waitFor(() -> text(c, R.id.tvMessage).equals("Wrong activation code"));
		click(c, R.id.btSendCodeAgain);
		waitFor(() -> text(c, R.id.tvMessage).startsWith("An activation code"));
		type(c, R.id.edVarifyCode, SERVER.lastSms(p));
		click(c, R.id.btVarify);
		loggedIn(p);
	}

	/** By mail; spaces refused, taken email, then logged in. */
	@Test
	public void byMail() throws Exception {
		String t = "t" + System.nanoTime() + "@x.example", e = "m" + System.nanoTime() + "@x.example";
		get("/api/register_mail?password=secret1&email=" + t);
		Dialog m = mail();
		// A password containing a space is refused with a toast before any request is made.
		fill(m, t, "pass word");
		submit(m);
		assertEquals(game.getString(R.string.toastErrorRegFormat), ShadowToast.getTextOfLatestToast());
		fill(m, t, "secret1");
		submit(m);
		waitFor(() -> text(m, R.id.tvMessage).equals("This email is already registered"));
		// Only the email row changes, and the password stays secret1.
		fill(m, e);
		submit(m);
		loggedIn(e);
	}

	/** The OTP dialog after a mail registration asks for one: SMS intent, OTP logs in. */
	@Test
	public void otpAfterRegistration() throws Exception {
		String e = "otp" + System.nanoTime() + "@x.example";
		Dialog m = mail();
		fill(m, e, "secret1");
		submit(m);
		// A fresh mail registration opens the OTP dialog, whose message names the email.
		Dialog o = open(m, R.id.edVarifyOTP);
		assertTrue(text(o, R.id.tvOtpMessage).contains(e));
		click(o, R.id.btSendSms);
		Intent i = shadowOf(game).getNextStartedActivity();
		// The SMS button starts an intent to 8088 with a body built from the email.
		assertEquals("smsto:8088", i.getDataString());
		assertEquals("SGT OTP " + e, i.getStringExtra("sms_body"));
		type(o, R.id.edVarifyOTP, SERVER.lastSms(e));
		click(o, R.id.btSendOtp);
		loggedIn(e);
	}

	/** With no syntax from the server, the SMS body is the default syntax; with no SMS app, a toast. */
	@Test
	public void otpSmsDefaultSyntax() {
		// Built directly with an empty string among its arguments and a callback that does
		// nothing; the SMS body then falls back to defaultSyntax.
		new DialogVarifyOTP(game, null, "t", "m", "", "8088", () -> { });
		click(latestDialog(), R.id.btSendSms);
		assertEquals("sgt <" + game.getString(R.string.defaultSyntax) + ">",
				shadowOf(game).getNextStartedActivity().getStringExtra("sms_body"));
		// checkActivities(true) makes starting an activity fail when nothing resolves the intent,
		// so the second click takes the no-SMS-app path.
		shadowOf(game.getApplication()).checkActivities(true);
		click(latestDialog(), R.id.btSendSms);
		assertEquals(game.getString(R.string.toastErrorTryAgain), ShadowToast.getTextOfLatestToast());
	}

	/** Facebook from the register form. */
	@Test
	public void facebookFromRegister() throws Exception {
		Session.setUserToken("fb" + System.nanoTime());
		Dialog r = register();
		// row() is called for its layout pass before the button is read.
		row(r, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.btnRegisterByFacebook).getVisibility());
		click(r, R.id.btnRegisterByFacebook);
		// loggedIn checks with contains, so "Hello fb_" matches any name starting "fb_".
		loggedIn("Hello fb_");
	}

	/** Content policy page. */
	@Test
	public void contentPolicy() throws Exception {
		Dialog r = register();
		click(r, R.id.tvContentPolicy);
		Dialog p = open(r, R.id.wvPolicy);
		assertEquals(game.getString(R.string.textviewContentPolicyTitle), text(p, R.id.tvHeaderTitle));
		String url = shadowOf((WebView) p.findViewById(R.id.wvPolicy)).getLastLoadedUrl();
		// The page URL must be the policy address followed by "app_key=".
		assertTrue(url, url.startsWith(NameSpace.WEB_CONTENT_POLICY + "app_key="));
	}

	/** The adapter's required and pattern rules enable or disable btnRegister. */
	@Test
	public void fieldRulesDecideTheButton() throws Exception {
		Dialog r = register();
		row(r, 0);
		View b = r.findViewById(R.id.btnRegister);
		// The button is disabled while the form is empty.
		assertFalse(b.isEnabled());
		fill(r, "0912345678", "secret1");
		assertTrue(b.isEnabled());
		// A phone number that is too short disables the button and sets an error on the row.
		fill(r, "09123");
		assertFalse(b.isEnabled());
		assertEquals("The phone number has 9 to 11 digits", String.valueOf(row(r, 0).getError()));
		// A five-character password also disables it.
		fill(r, "0912345678", "12345");
		assertFalse(b.isEnabled());
		// An empty phone disables it but shows no error.
		fill(r, "", "secret1");
		assertFalse(b.isEnabled());
		assertNull(row(r, 0).getError());
	}

	static String phone() {
		// "09" plus eight digits from nanoTime: e.g. 123456789012 % 100000000 = 56789012 gives
		// 0956789012, ten digits in all.
		return String.format("09%08d", System.nanoTime() % 100000000);
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(SERVER.baseUrl() + path).openStream()) {
			// The response is decoded with the platform's default charset.
			return new String(in.readAllBytes());
		}
	}

	static Dialog open(Dialog prev, int id) throws InterruptedException {
		waitFor(() -> find(prev, id) != null);
		return find(prev, id);
	}

	static Dialog find(Dialog prev, int id) {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog backwards, skipping prev, so the dialog just
		// opened from it is found.
		for (int i = l.size() - 1; i >= 0; i--) {
			Dialog d = l.get(i);
			if (d != prev && d.isShowing() && d.findViewById(id) != null) return d;
		}
		return null;
	}

	Dialog register() throws InterruptedException {
		game.SohaInitLogin();
		// The login dialog is found by its register button, and the form by its list, excluding
		// the login dialog.
		Dialog l = open(null, R.id.btRegister);
		click(l, R.id.btRegister);
		return open(l, R.id.lvlistControl);
	}

	Dialog mail() throws InterruptedException {
		Dialog r = register();
		row(r, 0);
		// Switches to mail registration, which opens a new form dialog with its own list.
		click(r, R.id.btnRegisterByPhoneOrMail);
		return open(r, R.id.lvlistControl);
	}

	static EditText row(Dialog d, int i) {
		ListView lv = d.findViewById(R.id.lvlistControl);
		// An exact 1000 by 1000 px measure and layout make the ListView create its child rows.
		// getChildAt counts only created rows, so i must fit on screen.
		int s = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
		lv.measure(s, s);
		lv.layout(0, 0, 1000, 1000);
		return lv.getChildAt(i).findViewById(R.id.etControl);
	}

	static void fill(Dialog d, String... v) {
		// Sets rows in order from 0; rows past v.length keep their text.
		for (int i = 0; i < v.length; i++) row(d, i).setText(v[i]);
	}

	static void submit(Dialog d) {
		// Calls row() for its layout pass before checking that the button is enabled.
		row(d, 0);
		assertTrue(d.findViewById(R.id.btnRegister).isEnabled());
		click(d, R.id.btnRegister);
	}

	void loggedIn(String name) throws InterruptedException {
		// Waits until a user id is saved, then checks the login callback and that the hello view
		// contains the name.
		waitFor(() -> !Utils.getUserId(game).isEmpty());
		assertEquals("App.U3D_loginCallBack(" + Utils.getUserId(game) + ")", lastMessage());
		assertTrue(((TextView) game.findViewById(R.id.tv_hello)).getText().toString().contains(name));
	}
}
