/*
 * Tests the login flows from start to finish. Each test opens the login dialog through the host
 * call, acts as the user, and checks the outcome with done(). done() expects one new login
 * callback message, with the floating button and hello view as the last children of the content
 * view. messagesSeen counts the messages already accounted for, so several logins in one test are
 * each checked in turn.
 */
package vn.zenlevan.sg66ar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends GameTest {

	/**
	 * Intent extra key under which the app-based logins deliver their token, both in an activity
	 * result and in a new or current intent.
	 */
	static final String EXTRA_TOKEN = "vcc.com.zenlevan.EXTRA_TOKEN";
	/**
	 * Taken when the test instance is built, before startGame runs.
	 */
	int messagesSeen = UnityPlayer.messages().size();

	static String mail(String p) {
		// nanoTime makes each address unique, so accounts from earlier tests or runs on the shared
		// server don't collide.
		return p + System.nanoTime() + "@x.vn";
	}

	static JSONObject reg(String q) throws Exception {
		// Registers directly with the server using the fixed password secret1, without going
		// through the UI. q adds the email and, optionally, a device id.
		return new JSONObject(new String(new URL(SERVER.baseUrl() + "/api/register_mail?password=secret1&" + q).openStream().readAllBytes()));
	}

	static Dialog last(int id) {
		Dialog r = null;
		// Keeps the last matching dialog that is still showing, in shown order, so a dialog opened
		// again wins over an older copy.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing() && x.findViewById(id) != null) r = x;
		return r;
	}

	static Dialog shown(int id) throws Exception {
		waitFor(() -> last(id) != null);
		return last(id);
	}

	Dialog open() throws Exception {
		game.SohaInitLogin();
		// The login dialog is recognised by its welcome button.
		return shown(R.id.btLoginWelcome);
	}

	static void login(Dialog d, String e, String p) {
		type(d, R.id.etEmailPhone, e);
		type(d, R.id.etPassword, p);
		click(d, R.id.btLogin);
	}

	Intent started() throws Exception {
		Intent[] i = {null};
		// The one-element array lets the lambda keep the intent it polled, since
		// getNextStartedActivity consumes it.
		waitFor(() -> (i[0] = shadowOf(game).getNextStartedActivity()) != null);
		return i[0];
	}

	String done() throws Exception {
		waitFor(() -> UnityPlayer.messages().size() > messagesSeen);
		// Moves the mark on by one, so the next done() needs one more message.
		messagesSeen++;
		assertEquals("App.U3D_loginCallBack(" + Utils.getUserId(game) + ")", lastMessage());
		ViewGroup c = game.findViewById(android.R.id.content);
		int k = c.getChildCount();
		// The floating button is the last child added to the content view and the hello view comes
		// just before it: with k children, these are indexes k-1 and k-2.
		assertEquals(R.id.btMysoha, c.getChildAt(k - 1).getId());
		String h = text(c.getChildAt(k - 2), R.id.tv_hello);
		assertTrue(h.startsWith("Hello "));
		// Drops the six characters of "Hello ", leaving the name that is shown.
		return h.substring(6);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test // email or phone and password, wrong password, no network
	public void password() throws Exception {
		String e = mail("u");
		reg("email=" + e);
		Dialog d = open();
		// The welcome screen must show the icon and both versions before the test moves to the
		// form.
		assertNotNull(((ImageView) d.findViewById(R.id.ivGameIcon)).getDrawable());
		assertEquals("Game version: 1.0", text(d, R.id.tvGameVersion));
		assertEquals("SDK version: 2.0", text(d, R.id.tvSDKVersion));
		click(d, R.id.btLoginWelcome);
		assertEquals(View.VISIBLE, d.findViewById(R.id.llMySohaFacebook).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tvLossPass2).getVisibility());
		login(d, e, "wrong1");
		// The error comes back asynchronously, so its text is polled.
		waitFor(() -> text(d, R.id.tvError).equals("Wrong password"));
		setNetwork(false);
		// With no network the click is refused before any request is made, so the toast is checked
		// without waiting.
		click(d, R.id.btLogin);
		assertEquals(game.getString(R.string.toastErrorNetwork), ShadowToast.getTextOfLatestToast());
		setNetwork(true);
		login(d, e, "secret1");
		// The correct password then logs in, and done() returns the name shown, which here is the
		// email.
		assertEquals(e, done());
	}

	@Test // saved token logs straight in; one the server no longer knows is cleared
	public void savedToken() throws Exception {
		String e = mail("t");
		// A token that the server issued makes SohaInitLogin log in without showing the form.
		Utils.saveSoapAccessToken(game, reg("email=" + e).getString("access_token"));
		game.SohaInitLogin();
		assertEquals(e, done());
		// The server does not know this token. The login dialog still opens, and the saved token
		// is cleared.
		Utils.saveSoapAccessToken(game, "gone");
		open();
		assertEquals("", Utils.getSoapAccessToken(game));
		assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast());
	}

	@Test // saved accounts, view more, choosing one, another account
	public void accounts() throws Exception {
		String v = "d" + System.nanoTime(), a = mail("a"), b = mail("b"), c = mail("c");
		// A unique device id ties accounts b and c to this device on the server, while a is saved
		// only locally.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, v);
		VietTokenManager.saveVietIdToken(a);
		reg("device_id=" + v + "&email=" + b);
		reg("device_id=" + v + "&email=" + c);
		SohaSDK.isInitedInfo = false;
		Dialog d = open();
		ListView l = d.findViewById(R.id.lvAccounts);
		// Three rows: row 1 is b and row 2 is the view-more entry; c only appears after that entry
		// is clicked.
		assertEquals(3, l.getCount());
		assertEquals(b, text(row(l, 1), R.id.tvUserEmail));
		assertEquals("View more accounts", text(row(l, 2), R.id.tvUserEmail));
		// Clicking view more turns row 2 into c. Clicking c then fills the form with it and shows
		// the login layout.
		row(l, 2).performClick();
		assertEquals(c, text(row(l, 2), R.id.tvUserEmail));
		row(l, 2).performClick();
		assertEquals(c, text(d, R.id.etEmailPhone));
		assertEquals(View.VISIBLE, d.findViewById(R.id.rlLogin).getVisibility());
		// Choosing another account clears the email field.
		click(d, R.id.btFooterMoreAccount);
		assertEquals("", text(d, R.id.etEmailPhone));
	}

	static View row(ListView l, int i) {
		// Builds the row view straight from the adapter, so no layout pass is needed.
		return l.getAdapter().getView(i, null, l);
	}

	@Test // OTP at login, wrong and right code
	public void otp() throws Exception {
		String e = mail("otp");
		reg("email=" + e);
		Dialog d = open();
		click(d, R.id.btLoginWelcome);
		login(d, e, "secret1");
		// The right password on this account leads to an OTP dialog instead of a finished login.
		Dialog o = shown(R.id.edVarifyOTP);
		type(o, R.id.edVarifyOTP, "x");
		click(o, R.id.btSendOtp);
		waitFor(() -> text(o, R.id.tvMessage).equals("Wrong OTP"));
		// The code the server last sent for this email is the right one.
		type(o, R.id.edVarifyOTP, SERVER.lastSms(e));
		click(o, R.id.btSendOtp);
		assertEquals(e, done());
	}

	@Test // Facebook, failing and with a token
	public void facebook() throws Exception {
		Dialog d = open();
		click(d, R.id.btLoginWelcome);
		// With no session token the first button only shows a toast. Once a token is set, the
		// second button logs in with a name starting "fb_".
		click(d, R.id.btFacebook);
		assertEquals("Facebook login is not available", ShadowToast.getTextOfLatestToast());
		Session.setUserToken("f" + System.nanoTime());
		click(d, R.id.btFacebook2);
		assertTrue(done().startsWith("fb_"));
	}

	@Test // the com.vcc.downloader app (type 7) and loginMySoha (type 6)
	public void app() throws Exception {
		Dialog d = open();
		click(d, R.id.btLoginWelcome);
		click(d, R.id.btMySoha);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// Without the app installed an alert asks to install it, and its positive button opens the
		// download page.
		assertEquals(game.getString(R.string.textviewNotInstallZenlevan), shadowOf(a).getMessage());
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("https://vendor.example/download/game", started().getDataString());
		PackageInfo p = new PackageInfo();
		p.packageName = "com.vcc.downloader";
		// Once a package of that name is installed, the second button starts an activity for a
		// result with request code 888.
		shadowOf(game.getPackageManager()).installPackage(p);
		click(d, R.id.btMySoha2);
		assertEquals(888, shadowOf(game).getNextStartedActivityForResult().requestCode);
		// A result carrying a token in EXTRA_TOKEN completes that login.
		game.onActivityResult(888, Activity.RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, "s" + System.nanoTime()));
		assertTrue(done().startsWith("app7_"));
		// The login button's click listener is the DialogLogin itself, which is how the test
		// reaches loginMySoha.
		DialogLogin l = (DialogLogin) shadowOf((View) d.findViewById(R.id.btLogin)).getOnClickListener();
		l.loginMySoha();
		assertEquals("http://vendor.example/app", started().getDataString());
		// A token delivered by a new intent completes the loginMySoha flow.
		game.onNewIntent(new Intent().putExtra(EXTRA_TOKEN, "m" + System.nanoTime()));
		assertTrue(done().startsWith("app6_"));
		l.loginMySoha();
		// This time the token sits on the activity's current intent, and pause followed by resume
		// is what delivers it.
		game.setIntent(new Intent().putExtra(EXTRA_TOKEN, "r" + System.nanoTime()));
		controller.pause().resume();
		assertTrue(done().startsWith("app6_"));
	}

	@Test // lost password, then the login dialog again
	public void lostPassword() throws Exception {
		String e = mail("l");
		reg("email=" + e);
		Dialog d = open();
		click(d, R.id.btLoginWelcome);
		click(d, R.id.tvLossPass2);
		// Lost password opens a dialog with an account field, and the login root view stays hidden
		// while it is open.
		Dialog l = shown(R.id.etAccount);
		View root = d.findViewById(R.id.dialogLogin);
		assertEquals(View.GONE, root.getVisibility());
		type(l, R.id.etAccount, e);
		click(l, R.id.btSend);
		waitFor(() -> text(l, R.id.tvMessage).equals("A new password was sent to " + e));
		// The header back button closes it, and the login root becomes visible again.
		click(l, R.id.ibHeaderLeft);
		waitFor(() -> root.getVisibility() == View.VISIBLE);
		// The new password is cut from the server's last message for this email.
		login(d, e, SERVER.lastSms(e).substring(19));
		assertEquals(e, done());
	}

	@Test // the first-run warning, once
	public void warning() throws Exception {
		open();
		// The warning dialog opens together with the first login dialog.
		Dialog w = shown(R.id.tvWarning);
		assertEquals("Playing more than 180 minutes a day harms your health.", text(w, R.id.tvWarning));
		assertNotNull(((ImageView) w.findViewById(R.id.ivWarning)).getDrawable());
		click(w, R.id.btWarningClose);
		game.SohaInitLogin();
		// A second SohaInitLogin shows a second login dialog but no second warning.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.btLoginWelcome) != null).count() == 2);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x.findViewById(R.id.tvWarning) != null).count());
	}
}
