// Stand-in for the cloud messaging registrar: makes a registration id and keeps it in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

/** Device registration for push messages. */
public class GCMRegistrar {

    private static final String PREFS = "gcm_registrar";
    private static final String KEY_REG_ID = "regId";

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, "" when none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Makes a registration id and stores it for the next start. */
    public static void register(Context context, String... senderIds) {
        String regId = "reg-" + UUID.randomUUID();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        Log.i("GCMRegistrar", "registered for " + Arrays.toString(senderIds) + ": " + regId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
