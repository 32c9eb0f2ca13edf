/*
 * Stores per-user records in one JSON object file, keyed by user id, where each value holds a
 * token and an email. vSaveUser reads the whole file, adds or replaces the entry for the id, and
 * writes the whole object back. It is static synchronized, so concurrent saves within one process
 * do not interleave. If the file's contents don't parse, the file is replaced by an object holding
 * only the new user.
 */
package vn.tormerex.game.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved users: a JSON file under NameSpace.STORAGE_PATH, {userId: {"viet_token", "email"}}.
 */
public class VietTokenManager2 {

	private static final String FILE_NAME = "vietid_users.json";

	/**
	 * Does nothing when no storage path is set or the id is null. A null token or email leaves
	 * that key out of the record, because org.json's put with a null value removes the mapping.
	 */
	public static synchronized void vSaveUser(String userId, String vietToken, String email) {
		if (NameSpace.STORAGE_PATH == null || userId == null) return;
		File dir = new File(NameSpace.STORAGE_PATH);
		if (!dir.exists()) dir.mkdirs();
		File file = new File(dir, FILE_NAME);
		try {
			JSONObject users = new JSONObject();
			if (file.exists()) {
				try {
					// If parsing fails, the empty object is kept, so any users in a damaged file
					// are dropped by this write.
					users = new JSONObject(vRead(file));
				} catch (JSONException e) {
					Logger.e("VietTokenManager2: unreadable file, starting again");
				}
			}
			JSONObject user = new JSONObject();
			user.put("viet_token", vietToken);
			user.put("email", email);
			// put replaces any record already under this id, so the latest save wins.
			users.put(userId, user);
			// Opening the stream truncates the file first. An IOException here is only logged,
			// like JSON errors, and the save is lost.
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(users.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			Logger.e("VietTokenManager2: " + e);
		}
	}

	/**
	 * Collects the whole file in 4096-byte chunks and decodes it as UTF-8 only at the end, so a
	 * multi-byte character split across two chunks still decodes correctly.
	 */
	private static String vRead(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
