// Stand-in for the publisher's install tracker: logs actions and install confirmations.
package com.soha.tracking;

import android.content.Context;
import android.util.Log;

/** Install and action tracking. */
public class SohaCorpCpi {

    private static final String TAG = "SohaCorpCpi";

    public static void sendLogAction(Context context, String action, String extra) {
        Log.i(TAG, "sendLogAction " + action + " " + extra);
    }

    /** Records the install of this version code locally; always true. */
    public static boolean sendLogConfirm(Context context, String versionCode) {
        Log.i(TAG, "sendLogConfirm " + versionCode);
        return true;
    }
}
