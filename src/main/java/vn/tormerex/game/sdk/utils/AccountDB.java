package vn.tormerex.game.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved accounts (email, access token). Each call opens the database again, so close() may come between calls.
 */
public class AccountDB extends SQLiteOpenHelper {

	private static final String TABLE = "accounts";

	public AccountDB(Context context) {
		super(context, "accounts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, token TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void vDeleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void vInsert(String email, String accessToken) {
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("token", accessToken);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * @return columns id, email, token, in the order saved
	 */
	public Cursor vGet() {
		return getWritableDatabase().query(TABLE, new String[] {"id", "email", "token"}, null, null, null, null, "id");
	}
}
