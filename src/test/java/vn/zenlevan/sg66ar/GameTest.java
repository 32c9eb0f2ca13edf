/*
 * Base class for the Robolectric tests. Before each test it resets the shared server, session,
 * billing and network state, then builds a fresh MainActivity. Its helpers let subclasses drive
 * dialogs and wait for asynchronous work. waitFor is the central loop: it drains the main looper
 * and polls a condition, so work posted from background threads gets to run. The account server is
 * started once, when the class loads, and every test shares it.
 */
package vn.zenlevan.sg66ar;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AccountServer;
import standin.BillingStore;
import vn.tormerex.game.sdk.SohaSDK;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as the device would, against the account server stand-in, and plays the host
 * (the game calls the activity's Soha* methods) and the user (clicks and typing in dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	/**
	 * Because this is static, one server serves every test and subclass. Tests register unique
	 * emails and phone numbers, so accounts from one test don't clash with another's.
	 */
	static final AccountServer SERVER = AccountServer.start();

	ActivityController<MainActivity> controller;
	MainActivity game;

	@Before
	public void startGame() throws Exception {
		// Resets static state left behind by a previous test, before the activity is built.
		SERVER.setAvailable(true);
		Session.setUserToken(null);
		Session.setActiveSession(null);
		BillingStore.setPaying(false);
		BillingStore.register(RuntimeEnvironment.getApplication());
		setNetwork(true);
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		// Each test begins only after SDK initialisation has finished.
		waitFor(() -> SohaSDK.isInitedInfo);
	}

	@After
	public void endGame() {
		// Runs the activity's pause, stop and destroy callbacks after every test, so its teardown
		// code runs each time.
		controller.pause().stop().destroy();
	}

	static void setNetwork(boolean connected) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Disconnected sets both the detailed and the coarse state, so code that checks either one
		// sees no network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give the ten seconds. idle runs only tasks that are
		// already due, so delayed posts need idleFor instead.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		// The condition is checked once more after the last sleep, so one that became true during
		// that sleep still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits until a dialog other than the given one is the latest shown. */
	static Dialog waitForDialog(Dialog previous) throws InterruptedException {
		// isShowing is also required, because the latest dialog may already have been dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		// performClick returns false when the view has no click listener, so the assertion catches
		// a click on a view that does nothing.
		assertTrue("not clickable: " + id, view.performClick());
	}

	static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String lastMessage() {
		List<String> messages = UnityPlayer.messages();
		// Returns an empty string when nothing has been sent yet, so equality checks fail instead
		// of throwing.
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}
}
