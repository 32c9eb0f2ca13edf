/*
 * Keeps a list of strings with no repeats in a UTF-8 text file, one entry per line, under the
 * storage path. Each public call reads the whole file into a list and works on that list. A save
 * or delete that changes the list rewrites the whole file. The public methods are static and
 * synchronized on the class, so one call's read-change-write does not interleave with another call
 * in the same process. When the storage path is null, nothing is read or written: reads come back
 * empty and saves are dropped.
 */
package vn.tormerex.game.sdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved tokens and account names, one a line in a file under NameSpace.STORAGE_PATH.
 */
public class VietTokenManager {

	private static final String FILE_NAME = "vietid_tokens.txt";

	/**
	 * @return the saved entries, empty when none
	 */
	public static synchronized String[] getVietIdToken() {
		// An empty file or missing file gives a zero-length array, and each call builds a new
		// array from a fresh read.
		return vRead().toArray(new String[0]);
	}

	/**
	 * Saves the entry unless null, empty or already saved.
	 */
	public static synchronized void saveVietIdToken(String token) {
		if (TextUtils.isStringNull(token)) return;
		List<String> list = vRead();
		// The match is exact and case-sensitive, so saving the same token twice leaves one line.
		if (list.contains(token)) return;
		list.add(token);
		vWrite(list);
	}

	public static synchronized void deleteVietIdToken(String token) {
		List<String> list = vRead();
		// The file is rewritten only when an entry was actually removed. remove drops just the
		// first equal entry.
		if (list.remove(token)) vWrite(list);
	}

	/**
	 * Creates the directory on first use so that vWrite can open the file in it. Returns null when
	 * no storage path is set, and both callers treat that as having no file.
	 */
	private static File getFile() {
		if (NameSpace.STORAGE_PATH == null) return null;
		File dir = new File(NameSpace.STORAGE_PATH);
		if (!dir.exists()) dir.mkdirs();
		return new File(dir, FILE_NAME);
	}

	private static List<String> vRead() {
		List<String> list = new ArrayList<String>();
		File file = getFile();
		// A missing file is the normal first-run case and gives an empty list.
		if (file == null || !file.exists()) return list;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped so they never come back as entries.
				if (line.length() > 0) list.add(line);
			}
		} catch (IOException e) {
			// On a read error the lines read up to that point are still returned.
			Logger.e("VietTokenManager: " + e);
		}
		return list;
	}

	private static void vWrite(List<String> list) {
		File file = getFile();
		if (file == null) return;
		// FileOutputStream truncates the file, so afterwards the file holds exactly the list
		// passed in.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			// Line breaks are stripped so that one token cannot span lines and come back as
			// several entries on the next read; e.g. "a\nb" is stored as "ab".
			for (String token : list) writer.write(token.replace("\n", "").replace("\r", "") + "\n");
		} catch (IOException e) {
			Logger.e("VietTokenManager: " + e);
		}
	}
}
