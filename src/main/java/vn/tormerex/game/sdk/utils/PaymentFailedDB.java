package vn.tormerex.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchases whose verification could not reach the server, kept until DialogPayment's resend
 * button gets them accepted.
 */
public class PaymentFailedDB extends SQLiteOpenHelper {

	private static final String DB_NAME 	= "payment_failed.db";
	private static final int DB_VERSION 	= 1;
	private static final String TABLE 		= "payment_failed";

	public PaymentFailedDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " payload TEXT, purchase_data TEXT, signature TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Saves one purchase.
	 */
	public void vInsert(String developerPayload, String purchaseData, String dataSignature) {
		ContentValues values = new ContentValues();
		values.put("payload", 		developerPayload);
		values.put("purchase_data", purchaseData);
		values.put("signature", 	dataSignature);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * All saved purchases, oldest first: columns id, payload, purchase_data, signature.
	 */
	public Cursor vGetAll() {
		return getWritableDatabase().query(TABLE,
				new String[] {"id", "payload", "purchase_data", "signature"},
				null, null, null, null, "id");
	}

	/**
	 * Removes the purchase with this id.
	 */
	public void vDelete(long id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] {String.valueOf(id)});
	}
}
