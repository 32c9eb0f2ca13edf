/*
 * Robolectric tests of how MainActivity and the SDK handle failures and saved state: login with no
 * network or an unreachable server, app info that lacks a key, and the account list rebuilt after
 * a restart. The helpers find the shown login dialog, look for a failure reason in MainActivity's
 * log, and register fresh mail accounts over HTTP with nanoTime-unique addresses.
 */
package vn.zenlevan.sg66ar;

import android.app.Dialog;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.dialogs.DialogLogin;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AccountDB;
import vn.tormerex.game.sdk.utils.Utils;
import vn.tormerex.game.sdk.utils.VietTokenManager;

import static org.junit.Assert.*;

public class UtilsTest extends GameTest {

	// no network or no server: the connector gives null and login tells the game
	@Test
	public void unreachableServerFailsTheLogin() throws Exception {
		game.SohaInitLogin();
		waitFor(() -> loginDialog() != null);
		Dialog d = loginDialog();
		click(d, R.id.btLoginWelcome);
		type(d, R.id.etEmailPhone, "a@x.vn");
		type(d, R.id.etPassword, "secret1");
		setNetwork(false);
		// There is no wait here, so the network toast must appear at once, without a server round
		// trip.
		click(d, R.id.btLogin);
		assertEquals(game.getString(R.string.toastErrorNetwork), ShadowToast.getTextOfLatestToast());
		setNetwork(true);
		// With the server refusing requests, getAppInfo returns null, the login fails with a
		// connect reason, and a fresh activity cannot load its config.
		SERVER.setAvailable(false);
		assertNull(APIConnector.getAppInfo(game));
		click(d, R.id.btLogin);
		waitFor(() -> failed("Cannot connect to server"));
		var c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().SohaInitLogin();
		waitFor(() -> failed("Cannot get the config info"));
		c.pause().stop().destroy();
	}

	// app info without a key: what comes before it is saved, the rest is skipped
	@Test
	public void missingAppInfoKeySkipsTheRest() throws Exception {
		JSONObject j = APIConnector.getAppInfo(game);
		// login_big4 is removed and both saved values are blanked first. The checks then show that
		// icon_game was saved before the missing key stopped the setup, which leaves isInitedInfo
		// false.
		j.remove("login_big4");
		Utils.vSaveIconGame(game, "");
		Utils.vSaveLoginBig4Param(game, "");
		SohaSDK.isInitedInfo = false;
		Field f = MainActivity.class.getDeclaredField("mSohaSDK");
		f.setAccessible(true);
		// vSetupAppInfo is private, so it is invoked by reflection on the activity's SDK instance.
		Method m = SohaSDK.class.getDeclaredMethod("vSetupAppInfo", JSONObject.class, boolean.class, DialogLogin.OnLoginListener.class);
		m.setAccessible(true);
		m.invoke(f.get(game), j, false, null);
		assertEquals(j.getString("icon_game"), Utils.getIconGame(game));
		assertEquals("", Utils.getLoginBig4Param(game));
		assertFalse(SohaSDK.isInitedInfo);
	}

	// saved account names and the server's accounts of this device come back after a restart
	@Test
	public void accountListComesBackAfterARestart() throws Exception {
		String m = "m" + System.nanoTime() + "@x.vn", u = UUID.randomUUID().toString(), a = register(), b = register();
		// Two tokens are saved before the restart: a mail-like name and a random UUID. The list
		// must start with the mail name with an empty second column, leave out the UUID, and then
		// hold both registered accounts in registration order, each with a non-empty column.
		VietTokenManager.saveVietIdToken(m);
		VietTokenManager.saveVietIdToken(u);
		var c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> SohaSDK.isInitedInfo);
		List<String> l = new ArrayList<>();
		Cursor k = new AccountDB(game).vGet();
		while (k.moveToNext()) l.add(k.getString(1) + "|" + k.getString(2).isEmpty());
		k.close();
		assertEquals(m + "|true", l.get(0));
		assertFalse(l.contains(u + "|true"));
		assertTrue(l.indexOf(a + "|false") > 0);
		assertTrue(l.indexOf(b + "|false") > l.indexOf(a + "|false"));
		c.pause().stop().destroy();
	}

	static Dialog loginDialog() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.btLogin) != null)
				.findFirst().orElse(null);
	}

	static boolean failed(String reason) {
		// Matches log lines that end in "reason = <text>", so the given reason must be the whole
		// tail of the message.
		return ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.endsWith("reason = " + reason));
	}

	static String register() throws Exception {
		String e = "u" + System.nanoTime() + "@x.vn";
		// The reply is not read; opening and closing the stream is enough to send the request.
		new URL(SERVER.baseUrl() + "/api/register_mail?password=secret1&email=" + e).openStream().close();
		return e;
	}
}
