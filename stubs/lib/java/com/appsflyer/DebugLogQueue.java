// Stand-in for the AppsFlyer SDK's debug log queue: logs each pushed line.
package com.appsflyer;

import android.util.Log;

/** Debug lines of the tracker. */
public class DebugLogQueue {

    private static final DebugLogQueue INSTANCE = new DebugLogQueue();

    public static DebugLogQueue getInstance() {
        return INSTANCE;
    }

    public void push(String message) {
        Log.d("DebugLogQueue", message);
    }
}
