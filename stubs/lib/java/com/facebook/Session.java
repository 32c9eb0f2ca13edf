// Stand-in for the Facebook SDK's login session: opens with the token a test or host supplies.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A login session. There is no login screen: {@link #setUserToken(String)} gives the token a user
 * would get; without it a login fails. An opened session's token is cached in SharedPreferences.
 */
public class Session {

    private static final String TAG = "FacebookSession";
    private static final String CACHE = "facebook_session";
    private static final String KEY_TOKEN = "token";

    private static volatile Session activeSession;
    private static volatile String userToken;

    private final Context context;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The token the next login gets; null (the default) makes logins fail. */
    public static void setUserToken(String token) {
        userToken = token;
    }

    /** Opens a session from the cached token and makes it active; null when nothing is cached. */
    public static Session openActiveSessionFromCache(Context context) {
        String token = prefs(context).getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.OPENED;
        setActiveSession(session);
        return session;
    }

    /** Logs in and reports the outcome to the request's callback. */
    public void openForRead(OpenRequest request) {
        String token = userToken;
        Exception exception = null;
        if (token == null) {
            state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new Exception("Facebook login is not available");
        } else {
            accessToken = token;
            state = SessionState.OPENED;
            prefs(context).edit().putString(KEY_TOKEN, token).commit();
        }
        Log.i(TAG, "openForRead " + request.permissions + " -> " + state);
        if (request.callback != null) {
            request.callback.call(this, state, exception);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SessionState getState() {
        return state;
    }

    /** Closes the session and forgets its token, cached one included. */
    public void closeAndClearTokenInformation() {
        accessToken = null;
        state = SessionState.CLOSED;
        prefs(context).edit().remove(KEY_TOKEN).commit();
    }

    /** No login screen is ever started, so no result is ours. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    /** Reports state changes of a session. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** What a login asks for. */
    public static class OpenRequest {

        private List<String> permissions = new ArrayList<>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
