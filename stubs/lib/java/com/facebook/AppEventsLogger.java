// Stand-in for the Facebook SDK's app event logger: logs the app activation.
package com.facebook;

import android.content.Context;
import android.util.Log;

/** App events. */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
