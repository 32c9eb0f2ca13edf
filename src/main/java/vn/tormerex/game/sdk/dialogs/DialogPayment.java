/*
 * Lists the in-app items the server returns and starts a purchase for the tapped one through
 * SohaSDK.mService. Most state is static: the dialog, the activity, the header's right button and
 * both listeners. As a result, the static helpers vInitButtonRight and vResendFailedPayments act
 * on the most recently built dialog. Billing is bound by vInitGoogleBillingStart in the
 * constructor and released by vInitGoogleBillingStop when the dialog is dismissed. Server calls
 * run on new threads, and their results are applied back on the UI thread.
 */
package vn.tormerex.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.tormerex.game.sdk.R;
import vn.tormerex.game.sdk.SohaSDK;
import vn.tormerex.game.sdk.server.APIConnector;
import vn.tormerex.game.sdk.utils.AlertUtils;
import vn.tormerex.game.sdk.utils.DialogUtils;
import vn.tormerex.game.sdk.utils.Logger;
import vn.tormerex.game.sdk.utils.PaymentFailedDB;
import vn.tormerex.game.sdk.utils.ToastUtils;
import vn.tormerex.game.sdk.utils.Utils;

/**
 * Payment dialog. Constructing it shows the items the server sells and binds billing; choosing an
 * item starts its purchase (request code 1001), which comes back to SohaSDK.onActivityResult.
 * The header's right button resends purchases saved in PaymentFailedDB.
 */
public class DialogPayment {

	/**
	 * The game's side of a payment.
	 */
	public interface OnPayServerSideListener {
		public void onPaySuccessful(String orderId, OnTransactInGameListener onTransactInGameListener);
		public void onPayFailed();
		public void onDismissDialog();
	}

	/**
	 * The game reports its delivery of a paid order here.
	 */
	public interface OnTransactInGameListener {
		public void onProcessing();
		public void onFinished(String orderId);
	}

	/**
	 * Public and static, and replaced by each new dialog, so any reader reaches the latest
	 * dialog's game listener.
	 */
	public static OnPayServerSideListener mOnPayServerSideListener;
	public static OnTransactInGameListener mOnTransactionInGameListener;
	public static Dialog mDialog;

	private static Activity mActivity;
	private static View ibHeaderRight;
	private TextView tvPaymentMessage;
	private ListView lvPaymentItems;
	private final List<JSONObject> mItems = new ArrayList<JSONObject>();
	private ItemAdapter mAdapter;

	public DialogPayment(Activity activity, OnPayServerSideListener onPayServerSideListener, boolean isMonthCard) {
		mActivity 					= activity;
		mOnPayServerSideListener 	= onPayServerSideListener;
		// Replaced with each dialog. onProcessing opens the loading dialog, and onFinished closes
		// it and shows paymentFinished with the order id.
		mOnTransactionInGameListener = new OnTransactInGameListener() {

			@Override
			public void onProcessing() {
				DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
			}

			@Override
			public void onFinished(String orderId) {
				DialogUtils.vDialogLoadingDismiss();
				AlertUtils.vOpenAlert1Button(mActivity, mActivity.getString(R.string.paymentFinished, orderId), null);
			}
		};

		// vInitUI must run first. It creates mDialog, mAdapter and tvPaymentMessage, which
		// vSetItems uses, and sets ibHeaderRight, without which vInitButtonRight returns early.
		vInitUI(isMonthCard);
		SohaSDK.vInitGoogleBillingStart(mActivity);
		vInitButtonRight();
		vGetItems(isMonthCard);
	}

	private void vInitUI(boolean isMonthCard) {
		final Activity activity = mActivity;
		mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_payment);
		mDialog.setCancelable(true);
		// Any dismissal tells the game, if a listener is set, and unbinds billing.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mOnPayServerSideListener != null) mOnPayServerSideListener.onDismissDialog();
				SohaSDK.vInitGoogleBillingStop(activity);
			}
		});

		TextView tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(activity.getString(isMonthCard ? R.string.paymentMonthCardTitle : R.string.paymentTitle));

		// A local copy lets the close button dismiss this dialog even after a later DialogPayment
		// has replaced the static mDialog.
		final Dialog dialog = mDialog;
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ibHeaderRight = mDialog.findViewById(R.id.ibHeaderRight);
		ibHeaderRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vResendFailedPayments();
			}
		});

		tvPaymentMessage = mDialog.findViewById(R.id.tvPaymentMessage);
		tvPaymentMessage.setText(activity.getString(R.string.paymentLoading));
		tvPaymentMessage.setVisibility(View.VISIBLE);

		lvPaymentItems = mDialog.findViewById(R.id.lvPaymentItems);
		mAdapter = new ItemAdapter();
		lvPaymentItems.setAdapter(mAdapter);
		lvPaymentItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mItems directly, because ItemAdapter shows mItems in the
				// same order.
				vBuy(activity, mItems.get(position).optString("product_id"));
			}
		});

		mDialog.show();
	}

	/**
	 * Asks the server for the items on a worker thread and lists them.
	 */
	private void vGetItems(final boolean isMonthCard) {
		final Activity activity = mActivity;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A blocking call, made off the UI thread. A null result means no reply, which
				// vSetItems turns into a server-error toast.
				final JSONObject jsonObject = APIConnector.getPaymentItems(activity, isMonthCard);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vSetItems(activity, jsonObject);
					}
				});
			}
		}).start();
	}

	private void vSetItems(Activity activity, JSONObject jsonObject) {
		// Cleared first, so a failed or refused reply leaves an empty list rather than stale
		// items.
		mItems.clear();
		if(jsonObject == null) {
			ToastUtils.vToastErrorServer(activity);
		} else if("success".equals(jsonObject.optString("status"))) {
			JSONArray items = jsonObject.optJSONArray("items");
			// A missing items array gives no rows, and entries that are not objects are skipped.
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				if(item != null) mItems.add(item);
			}
		} else {
			Logger.e("payment items: " + jsonObject);
		}
		mAdapter.notifyDataSetChanged();

		if(mItems.isEmpty()) {
			// The empty-list text is the reply's message if it has one, else paymentNoItems. A
			// null reply yields "" and so also gets paymentNoItems.
			String message = jsonObject == null ? "" : jsonObject.optString("message");
			tvPaymentMessage.setText(message.length() > 0 ? message : activity.getString(R.string.paymentNoItems));
			tvPaymentMessage.setVisibility(View.VISIBLE);
		} else {
			tvPaymentMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Buys productId through the bound billing service and starts the returned purchase.
	 */
	private void vBuy(Activity activity, String productId) {
		// With no bound service, the user gets an alert and the game gets onPayFailed. The same
		// pair follows a nonzero response code or any exception below.
		if(SohaSDK.mService == null) {
			AlertUtils.vOpenAlert1Button(activity, activity.getString(R.string.paymentNoService), null);
			mOnPayServerSideListener.onPayFailed();
			return;
		}

		SharedPreferences sp 	= activity.getSharedPreferences("sp_zenlevan", Context.MODE_PRIVATE);
		// The payload is 'userId|areaid|roleid|productId', read from sp_zenlevan, with missing
		// keys becoming empty. For example, with no area saved it reads 'u1||r1|gem100'.
		String payload 			= Utils.getUserId(activity)
				+ "|" + sp.getString("areaid", "")
				+ "|" + sp.getString("roleid", "")
				+ "|" + productId;

		try {
			// Billing API version 3, item type inapp. A RESPONSE_CODE of 0 means success; any
			// other value stops the purchase here.
			Bundle bundle 		= SohaSDK.mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", payload);
			int responseCode 	= bundle.getInt("RESPONSE_CODE");
			Logger.e("getBuyIntent " + productId + " RESPONSE_CODE = " + responseCode);
			if(responseCode != 0) {
				AlertUtils.vOpenAlert1Button(activity, activity.getString(R.string.paymentFailedCode, String.valueOf(responseCode)), null);
				mOnPayServerSideListener.onPayFailed();
				return;
			}

			PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			AlertUtils.vOpenAlert1Button(activity, activity.getString(R.string.paymentNoService), null);
			mOnPayServerSideListener.onPayFailed();
		}
	}

	/**
	 * Shows the header's right button while PaymentFailedDB holds purchases, hides it otherwise.
	 */
	public static void vInitButtonRight() {
		// Does nothing until a dialog has built its UI.
		if(mActivity == null || ibHeaderRight == null) return;

		PaymentFailedDB db 	= new PaymentFailedDB(mActivity);
		Cursor cursor 		= db.vGetAll();
		int count 			= cursor.getCount();
		cursor.close();
		db.close();

		ibHeaderRight.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sends each saved purchase again on a worker thread. An accepted one is removed and paid; a
	 * refused one is removed and its message shown; an unreachable server keeps the rest.
	 */
	private static void vResendFailedPayments() {
		final Activity activity = mActivity;
		// The loading dialog shows at once and is closed in the UI-thread callback, after every
		// saved row has had its reply.
		DialogUtils.vDialogLoadingShowProcessing(activity, false);

		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<Long> ids 			= new ArrayList<Long>();
				final List<JSONObject> replies 	= new ArrayList<JSONObject>();

				PaymentFailedDB db 	= new PaymentFailedDB(activity);
				Cursor cursor 		= db.vGetAll();
				// Column 0 is the row id, and columns 1 to 3 go to paymentIAPVerify as stored.
				// Replies line up with ids by index, with null standing for no reply.
				while (cursor.moveToNext()) {
					ids.add(cursor.getLong(0));
					replies.add(APIConnector.paymentIAPVerify(activity, cursor.getString(1), cursor.getString(2), cursor.getString(3)));
				}
				cursor.close();
				db.close();

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						vOnResendReplies(activity, ids, replies);
					}
				});
			}
		}).start();
	}

	private static void vOnResendReplies(Activity activity, List<Long> ids, List<JSONObject> replies) {
		PaymentFailedDB db 	= new PaymentFailedDB(activity);
		boolean unreachable = false;
		for (int i = 0; i < ids.size(); i++) {
			JSONObject jsonObject = replies.get(i);
			// Example: with replies success, null, failed, the first row is deleted and paid, the
			// second is kept, and the third is deleted and its message alerted, followed by one
			// server-error toast.
			if(jsonObject == null) {
				unreachable = true;
				continue;
			}

			db.vDelete(ids.get(i));
			if("success".equals(jsonObject.optString("status"))) {
				String orderId = jsonObject.optString("order_id");
				Logger.e("resent payment accepted, orderId = " + orderId);
				// The game gets the order id and the listener on which to report delivery. The
				// loading dialog then stays up until the game calls onFinished.
				mOnPayServerSideListener.onPaySuccessful(orderId, mOnTransactionInGameListener);
				mOnTransactionInGameListener.onProcessing();
			} else {
				AlertUtils.vOpenAlert1Button(activity, jsonObject.optString("message"), null);
			}
		}
		db.close();

		// One toast, however many replies were missing. The button is then shown or hidden by the
		// rows left.
		if(unreachable) ToastUtils.vToastErrorServer(activity);
		vInitButtonRight();
	}

	/**
	 * Rows of item_payment: the item's name and price.
	 */
	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
			}
			JSONObject item = mItems.get(position);
			((TextView) convertView.findViewById(R.id.tvItemName)).setText(item.optString("name"));
			((TextView) convertView.findViewById(R.id.tvItemPrice)).setText(item.optString("price"));
			return convertView;
		}
	}
}
