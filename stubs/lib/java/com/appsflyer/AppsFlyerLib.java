// Stand-in for the AppsFlyer SDK's tracker: logs each call, sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Install and session tracking. */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    public static void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode " + currencyCode);
    }

    public static void setAppsFlyerKey(String key) {
        Log.i(TAG, "setAppsFlyerKey");
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking");
    }

    /** No conversion data is ever at hand, so the listener is not called. */
    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(TAG, "registerConversionListener");
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "onActivityPause");
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "onActivityResume");
    }
}
