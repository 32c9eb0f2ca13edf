/*
 * Robolectric tests that drive MainActivity through start-up and the SDK's in-game features. They
 * check results on the Android side (views, dialogs, toasts, started intents, saved Utils values)
 * and on the server side through the events it records. Most tests use the shared game activity
 * and its controller. The helpers work together: start builds a new MainActivity and blocks until
 * SohaSDK.isInitedInfo is true, end tears a controller down, login registers a fresh mail account
 * over HTTP and signs in with its token, and count tallies recorded events by prefix. Tests that
 * change the update or warning setting restore it in a finally block, so later starts see the
 * defaults.
 */
package vn.zenlevan.sg66ar;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.facebook.SohaFacebook;
import vn.tormerex.game.sdk.utils.NameSpace;
import vn.tormerex.game.sdk.utils.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GameTest {

	@Test
	public void startReadsTheAppInfo() {
		assertEquals("zenlevanfacebook", Utils.getLoginBig4Param(game));
		// The icon must begin with the test server's base URL, which shows it was read from the
		// server's app info reply and not from a built-in default.
		assertTrue(Utils.getIconGame(game).startsWith(SERVER.baseUrl()));
	}

	// set-up; a stored push id goes to the server on the next start
	@Test
	public void startSetsTheSdkUp() throws Exception {
		assertTrue(Utils.getWarningImage(game).startsWith(SERVER.baseUrl()));
		assertEquals("phone", Utils.listControlRegisterByPhone.get(0).name);
		assertTrue(ImageLoader.getInstance().isInited());
		assertEquals(Utils.getAppIdFacebook(game), SohaFacebook.getConfiguration().getAppId());
		assertTrue(new File(NameSpace.STORAGE_PATH).isDirectory());
		// A push registration id must already be stored before the next start; an empty id would
		// make the event check below meaningless.
		String id = GCMRegistrar.getRegistrationId(game);
		assertNotEquals("", id);
		end(start());
		// The event is matched with a trailing space after the id, so only the complete id
		// matches, not an id that merely shares its prefix.
		waitFor(() -> count("log_device reg_id=" + id + " ") > 0);
	}

	// update prompt
	@Test
	public void updatePromptClosesUnlessForced() throws Exception {
		try {
			// Status 1 with force 0 offers an optional update, so the later button must close the
			// dialog.
			SERVER.setUpdate("1", "0");
			var c = start();
			Dialog d = waitForDialog(null);
			click(d, R.id.btUpdateLater);
			assertFalse(d.isShowing());
			end(c);
			// With force 1 the dialog must not be cancelable, must hide the later button, and must
			// stay open after the update button sends the user to the market page for this
			// package.
			SERVER.setUpdate("1", "1");
			c = start();
			d = waitForDialog(d);
			assertFalse(shadowOf(d).isCancelable());
			assertEquals(View.GONE, d.findViewById(R.id.btUpdateLater).getVisibility());
			click(d, R.id.btUpdate);
			assertEquals("market://details?id=vn.zenlevan.sg66ar", shadowOf(c.get()).getNextStartedActivity().getDataString());
			assertTrue(d.isShowing());
			end(c);
		} finally {
			// Reset in finally so a failed assertion does not leave every later start facing an
			// update prompt.
			SERVER.setUpdate("0", "0");
		}
	}

	// MySoha button, notifications
	@Test
	public void mysohaButtonAndNotifications() throws Exception {
		login(game);
		game.findViewById(R.id.btMysoha).performClick();
		String u = shadowOf(game).getNextStartedActivity().getDataString();
		assertTrue(u.startsWith(Utils.getString(game, "http://sohacorp.vn/mysoha") + "?"));
		assertTrue(u.contains("user_id=" + Utils.getUserId(game) + "&"));
		game.SohaHideMysohaButton();
		assertNull(game.findViewById(R.id.btMysoha));
		game.SohaShowMysohaButton();
		assertNotNull(game.findViewById(R.id.btMysoha));
		// The last argument lands in topMargin: the call (11, 22) gives a top margin of 22.
		SohaSDK.showMysohaButton(game, 11, 22);
		assertEquals(22, ((FrameLayout.LayoutParams) game.findViewById(R.id.btMysoha).getLayoutParams()).topMargin);
		// n[0] counts listener calls and n[1] keeps the last value passed in; arrays let the
		// lambda change them.
		int[] n = {0, 0};
		SohaSDK.registerNotificationListener(game, k -> { n[0]++; n[1] = k; });
		waitFor(() -> n[0] == 1);
		assertEquals(1, n[1]);
		// Advancing the main looper by 60 seconds must produce a second call. After the activity
		// is destroyed, the same idle must add none, so the count is still 2 after the restart.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> n[0] == 2);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		controller = start();
		assertEquals(2, n[0]);
	}

	// warning button after login
	@Test
	public void warningButtonOpensTheWarning() throws Exception {
		// The setting only has to hold while the new activity starts and reads the app info, so it
		// is reset as soon as start returns, even if start throws.
		SERVER.setShowWarningInGame(true);
		ActivityController<MainActivity> c;
		try {
			c = start();
		} finally {
			SERVER.setShowWarningInGame(false);
		}
		MainActivity a = c.get();
		login(a);
		View b = a.findViewById(R.id.btWarning);
		b.performClick();
		Dialog d = latestDialog();
		assertEquals(Utils.getWarningMessage(a), text(d, R.id.tvWarning));
		waitFor(() -> ((ImageView) d.findViewById(R.id.ivWarning)).getDrawable() != null);
		// While the warning dialog is open the button is hidden. Closing the dialog brings the
		// button back, and a second click must open a new dialog rather than reuse the closed one.
		assertEquals(View.GONE, b.getVisibility());
		click(d, R.id.btWarningClose);
		waitFor(() -> b.getVisibility() == View.VISIBLE);
		b.performClick();
		assertNotSame(d, latestDialog());
		end(c);
	}

	// pause and resume
	@Test
	public void pauseAndResumeTheButtons() throws Exception {
		game.SohaShowMysohaButton();
		SohaSDK.showWarningButton(game);
		View m = game.findViewById(R.id.btMysoha), w = game.findViewById(R.id.btWarning);
		// Counts are taken before pausing because the server's event list keeps events from
		// earlier tests, so the waits look for growth rather than presence.
		long e = count("log_state end_game"), s = count("log_state start_game");
		controller.pause();
		assertEquals(View.GONE, m.getVisibility());
		assertEquals(View.GONE, w.getVisibility());
		waitFor(() -> count("log_state end_game") > e);
		controller.resume();
		assertEquals(View.VISIBLE, m.getVisibility());
		assertEquals(View.VISIBLE, w.getVisibility());
		waitFor(() -> count("log_state start_game") > s);
		// Once the warning button has been clicked, a pause and resume must leave it hidden.
		w.performClick();
		controller.pause().resume();
		assertEquals(View.GONE, w.getVisibility());
	}

	// logout
	@Test
	public void logoutClearsTheUserWhenOnline() throws Exception {
		login(game);
		SohaSDK.showWarningButton(game);
		// An active Facebook session is set so the online logout can be shown to clear it.
		Session.setActiveSession(new Session(game));
		String t = Utils.getSoapAccessToken(game);
		// Offline, logout only shows the network toast. The token and the MySoha button stay, and
		// the last message to the game is still the login callback.
		setNetwork(false);
		game.SohaInitLogout();
		waitFor(() -> game.getString(R.string.toastErrorNetwork).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(t, Utils.getSoapAccessToken(game));
		assertTrue(lastMessage().startsWith("App.U3D_loginCallBack"));
		assertNotNull(game.findViewById(R.id.btMysoha));
		setNetwork(true);
		game.SohaInitLogout();
		waitFor(() -> lastMessage().equals("App.U3D_logOutCallBack()"));
		assertEquals("", Utils.getSoapAccessToken(game));
		assertNull(Session.getActiveSession());
		waitFor(() -> game.findViewById(R.id.btMysoha) == null && game.findViewById(R.id.btWarning) == null);
		waitFor(() -> SERVER.events().contains("log_state logout user=" + Utils.getUserId(game)));
	}

	// user config
	@Test
	public void userConfigSavesTheRoleOrThrows() throws Exception {
		// The nanoTime-based role id keeps the expected event unique, so the contains check cannot
		// match an event from an earlier test.
		String r = "r" + System.nanoTime();
		game.SohaSetUserConfig("{\"roleId\":\"" + r + "\",\"roleLevel\":\"9\",\"serverId\":\"s2\",\"serverName\":\"S\"}");
		assertEquals(r, Utils.getRoleId(game));
		waitFor(() -> SERVER.events().contains("log_user user= area=s2 role=" + r + " name= level=9"));
		// Text that is not JSON, and JSON that lacks the other keys, both throw JSONException.
		assertThrows(JSONException.class, () -> game.SohaSetUserConfig("roleId=1"));
		assertThrows(JSONException.class, () -> game.SohaSetUserConfig("{\"roleId\":\"1\"}"));
	}

	// SDK version
	@Test
	public void sdkVersionAsTheLoginDialogShows() throws Exception {
		// The SDK instance is a private field of MainActivity, so it is reached by reflection.
		Field f = MainActivity.class.getDeclaredField("mSohaSDK");
		f.setAccessible(true);
		String v = ((SohaSDK) f.get(game)).getSDKVersion();
		assertEquals(game.getString(R.string.sdkVersion), v);
		game.SohaInitLogin();
		String t = game.getString(R.string.textviewFormatSDKVersion, v);
		// Looks in every shown dialog that has the version view, and compares against the same
		// format resource filled with the version.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tvSDKVersion) != null
				&& text(d, R.id.tvSDKVersion).equals(t)));
	}

	/**
	 * setup() runs the activity through create, start and resume. The wait then blocks until the
	 * SDK has its app info, which callers read right after.
	 */
	static ActivityController<MainActivity> start() throws Exception {
		var c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> SohaSDK.isInitedInfo);
		return c;
	}

	static void end(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/**
	 * Registers a nanoTime-unique mail account over HTTP, stores its access token as the saved
	 * session, then runs the SDK login and waits until a user id is saved.
	 */
	static void login(MainActivity a) throws Exception {
		URL u = new URL(SERVER.baseUrl() + "/api/register_mail?password=secret1&email=u" + System.nanoTime() + "@x.vn");
		Utils.saveSoapAccessToken(a, new JSONObject(new String(u.openStream().readAllBytes())).getString("access_token"));
		a.SohaInitLogin();
		waitFor(() -> !Utils.getUserId(a).isEmpty());
	}

	/**
	 * Prefix match, so a caller can pass an event's head and count every instance, whatever its
	 * later fields.
	 */
	static long count(String event) {
		return SERVER.events().stream().filter(e -> e.startsWith(event)).count();
	}
}
