/*
 * Runs MainActivity under Robolectric as a JUnit test and plays the game's side of it. play starts
 * AccountServer, reports a connected Wi-Fi network and registers BillingStore, all before the
 * activity is built. It then calls the activity's Soha* methods in a fixed order. After each call
 * it pumps the main looper through waitFor until the expected dialog, view or UnityPlayer message
 * appears, and prints what it found. main runs the same test through JUnitCore and turns the
 * result into the exit code.
 */
package vn.zenlevan.sg66ar;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AccountServer;
import standin.BillingStore;
import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android starts MainActivity under Robolectric, and this class plays the host, Unity,
 * calling the activity's public Soha* methods as the game would and printing what the game
 * receives and which dialog shows. The account server and the store's billing service are the
 * stand-ins of stubs/host.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	public static void main(String[] args) {
		// Each failure's stack trace is printed first; the exit code is 0 only when every test
		// passed.
		Result result = JUnitCore.runClasses(GameHost.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		AccountServer server = AccountServer.start();
		System.out.println("account server stand-in at " + server.baseUrl());
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Anything that asks ConnectivityManager now sees an active, connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BillingStore.register(RuntimeEnvironment.getApplication());

		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() takes the activity through create, start and resume. The wait gives up silently
		// after five seconds, so the run goes on even if SohaSDK.isInitedInfo never turns true.
		waitFor(() -> SohaSDK.isInitedInfo);
		System.out.println("SDK set up from the app info");

		game.SohaInitLogin();
		// A null dialog and a dialog that is not yet showing both count as not ready.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		show("SohaInitLogin");

		game.SohaSetUserConfig("{\"roleId\":\"r1\",\"roleLevel\":\"10\",\"serverId\":\"s1\",\"serverName\":\"One\"}");
		System.out.println("SohaSetUserConfig: role saved");
		game.SohaShowMysohaButton();
		waitFor(() -> game.findViewById(R.id.btMysoha) != null);
		System.out.println("SohaShowMysohaButton: MySoha button over the game: " + (game.findViewById(R.id.btMysoha) != null));

		// Kept so the next wait can tell the payment dialog from the login one by identity, since
		// the latest dialog is already non-null.
		Dialog login = ShadowDialog.getLatestDialog();
		game.SohaInitPayment();
		waitFor(() -> ShadowDialog.getLatestDialog() != login);
		show("SohaInitPayment");

		game.SohaInitLogout();
		// The wait ends as soon as UnityPlayer.messages() holds at least one entry.
		waitFor(() -> !UnityPlayer.messages().isEmpty());
		System.out.println("the game received: " + UnityPlayer.messages());
		server.stop();
	}

	private static void show(String call) {
		StringBuilder titles = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown but are now hidden add nothing, and neither do dialogs
			// without a tvHeaderTitle view. Each other dialog adds its title in quotes, so two
			// such dialogs print as ' "A" "B"'.
			TextView title = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.tvHeaderTitle) : null;
			if (title != null) titles.append(" \"").append(title.getText()).append('"');
		}
		System.out.println(call + ": dialogs showing:" + titles);
	}

	/** Runs the main looper until the condition holds, or for at most five seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of a looper idle plus a 20 ms sleep give the five-second limit. idle runs the
		// main looper's due tasks, and the sleep gives worker threads time to post theirs. On
		// timeout it simply returns, so the caller prints whatever state it finds.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
