package vn.tormerex.game.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP GET; call it off the UI thread.
 */
public class ServiceHelper {

	private static final int TIMEOUT = 10000;

	/**
	 * @return the reply body, or null when the server is unreachable or answers other than HTTP 200
	 */
	public static String get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				Logger.e("ServiceHelper: HTTP " + code);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.e("ServiceHelper: " + e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Sends the request and ignores the reply.
	 */
	public static void getWithoutResponse(String url) {
		get(url);
	}
}
