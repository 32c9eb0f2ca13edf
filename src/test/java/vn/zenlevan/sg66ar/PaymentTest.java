/*
 * Tests the payment flows. Each test signs in through the login form, sets the role config, and
 * opens the payment dialog, whose items come from BillingStore. A purchase is completed by passing
 * BillingStore's last purchase to onActivityResult. Results are checked through alerts, toasts and
 * log entries under the activity's tag. Completion is checked after moving the main looper clock
 * on by three seconds.
 */
package vn.zenlevan.sg66ar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.BillingStore;
import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.dialogs.DialogPayment;
import vn.tormerex.game.sdk.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends GameTest {

	/**
	 * Role config passed to SohaSetUserConfig; payment asks for it before opening.
	 */
	static final String CONFIG = "{\"roleId\":\"r7\",\"roleLevel\":\"3\",\"serverId\":\"s1\",\"serverName\":\"S1\"}";

	@Test
	public void paymentNeedsUserConfigThenNetwork() throws Exception {
		// payment before setUserConfig, then without network
		game.SohaInitPayment();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Without the config, an alert names the missing call.
		assertTrue(alert().contains("setUserConfig"));
		game.SohaSetUserConfig(CONFIG);
		setNetwork(false);
		game.SohaInitPayment();
		waitFor(() -> game.getString(R.string.toastErrorNetwork).equals(ShadowToast.getTextOfLatestToast()));
		// With no network there is a toast and no payment list. This shown checks once, without
		// waiting.
		assertNull(shown(R.id.lvPaymentItems));
	}

	@Test
	public void unpaidFailsThenPaidIsVerifiedAndFinished() throws Exception {
		// items listed, unpaid fails, paid is verified and finished
		ListView lv = openPayment();
		// Three items are listed, and the first is named "60 gems".
		assertEquals(3, lv.getCount());
		assertEquals("60 gems", row(lv, 0));
		// BillingStore is not set to paying, so buying item 0 fails and the alert shows code 3.
		shadowOf(lv).performItemClick(0);
		assertTrue(logged("pay fail"));
		assertEquals(game.getString(R.string.paymentFailedCode, "3"), alert());
		// buy sets paying, buys item 1 and returns the purchase. The payment dialog then closes
		// and a service connection has been unbound.
		buy(lv);
		waitFor(() -> logged("dismiss dialog"));
		assertNull(shown(R.id.lvPaymentItems));
		assertFalse(shadowOf(game.getApplication()).getUnboundServiceConnections().isEmpty());
		// The log message starts with "orderId=", and dropping those 8 characters leaves the order
		// id.
		String order = ShadowLog.getLogsForTag("Payment successful").get(0).msg.substring(8);
		assertTrue(order.startsWith("ORD"));
		// "pay success" is logged only after a delay: it is absent here and present after 3
		// seconds of main looper time.
		assertFalse(logged("pay success"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logged("pay success"));
		assertEquals(game.getString(R.string.paymentFinished, order), alert());
	}

	@Test
	public void unreachableVerificationIsSavedAndResent() throws Exception {
		// unreachable verification saved, resent by the right button
		ListView lv = openPayment();
		Dialog d = shown(R.id.lvPaymentItems);
		View right = d.findViewById(R.id.ibHeaderRight);
		// The right header button stays hidden while nothing is waiting to be resent.
		assertEquals(View.GONE, right.getVisibility());
		// With the server down, the verification fails, a server-error toast shows, no success is
		// logged, and the right button appears.
		SERVER.setAvailable(false);
		buy(lv);
		waitFor(() -> right.getVisibility() == View.VISIBLE);
		assertEquals(game.getString(R.string.toastErrorServer), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Payment successful").isEmpty());
		SERVER.setAvailable(true);
		// Once the server is back, the right button resends the saved purchase and hides again.
		click(d, R.id.ibHeaderRight);
		waitFor(() -> right.getVisibility() == View.GONE);
		assertTrue(ShadowLog.getLogsForTag("Payment successful").get(0).msg.startsWith("orderId=ORD"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logged("pay success"));
	}

	@Test
	public void payMonthCardListsMonthCards() throws Exception {
		// no Soha* call reaches payMonthCard, so the activity's SDK and listener are taken by reflection
		game.SohaSetUserConfig(CONFIG);
		((SohaSDK) field("mSohaSDK")).payMonthCard((DialogPayment.OnPayServerSideListener) field("mOnPayListener"));
		ListView lv = items();
		Dialog d = shown(R.id.lvPaymentItems);
		// The month card list has its own header title and two items.
		assertEquals(game.getString(R.string.paymentMonthCardTitle), text(d, R.id.tvHeaderTitle));
		assertEquals(2, lv.getCount());
		assertEquals("Month card (30 days)", row(lv, 0));
		assertEquals("Month card (90 days)", row(lv, 1));
	}

	private ListView openPayment() throws Exception {
		String mail = "pay" + System.nanoTime() + "@mail.test";
		// Registers the account with the server directly. close() is enough because the response
		// is not read.
		new URL(SERVER.baseUrl() + "/api/register_mail?email=" + mail + "&password=secret1").openStream().close();
		game.SohaInitLogin();
		// This class's shown never waits, so it is polled here.
		waitFor(() -> shown(R.id.btLogin) != null);
		Dialog d = shown(R.id.btLogin);
		click(d, R.id.btLoginWelcome);
		type(d, R.id.etEmailPhone, mail);
		type(d, R.id.etPassword, "secret1");
		click(d, R.id.btLogin);
		// The login callback message confirms the login before payment starts.
		waitFor(() -> lastMessage().equals("App.U3D_loginCallBack(" + Utils.getUserId(game) + ")"));
		game.SohaSetUserConfig(CONFIG);
		game.SohaInitPayment();
		// Payment counts as open once a service connection is bound; items() then waits for rows.
		waitFor(() -> !shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty());
		return items();
	}

	static ListView items() throws InterruptedException {
		// Waits for both the dialog and a non-empty list, because the items fill in after the
		// dialog opens.
		waitFor(() -> shown(R.id.lvPaymentItems) != null
				&& ((ListView) shown(R.id.lvPaymentItems).findViewById(R.id.lvPaymentItems)).getCount() > 0);
		return shown(R.id.lvPaymentItems).findViewById(R.id.lvPaymentItems);
	}

	private void buy(ListView lv) {
		BillingStore.setPaying(true);
		// Clicks item 1, then hands the store's last purchase to onActivityResult with request
		// code 1001.
		shadowOf(lv).performItemClick(1);
		game.onActivityResult(1001, Activity.RESULT_OK, BillingStore.lastPurchase());
	}

	static Dialog shown(int id) {
		// Unlike LoginTest's version, this returns the first match, not the last, and never waits.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing() && x.findViewById(id) != null) return x;
		return null;
	}

	static String row(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvItemName)).getText().toString();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static boolean logged(String msg) {
		// Looks for an exact message match among the entries logged under MainActivity.TAG.
		return ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.equals(msg));
	}

	private Object field(String name) throws Exception {
		// Reads a private field of MainActivity from this test's activity instance.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}
}
