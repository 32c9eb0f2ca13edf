package vn.tormerex.game.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Logs sent to the server, each on its own worker thread.
 */
public class LogUtils {

	/**
	 * @param state "login", "logout", "start_game" or "end_game"
	 */
	public static void logGameState(Activity activity, String state) {
		vSend(activity, NameSpace.API_LOG_GAME_STATE, "&state=" + Uri.encode(state == null ? "" : state));
	}

	public static void logDeviceId(Activity activity, String regId) {
		vSend(activity, NameSpace.API_LOG_DEVICE, "&reg_id=" + Uri.encode(regId == null ? "" : regId));
	}

	/**
	 * Sends api + the default params + extra on a worker thread, ignoring the reply.
	 */
	static void vSend(final Context context, final String api, final String extra) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ServiceHelper.getWithoutResponse(api + Utils.createDefaultSOAPParams(context) + extra);
			}
		}).start();
	}
}
