package com.galronix.anaalaan.com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a Facebook session in the "facebook-session" preferences.
 */
public class SessionStore {
    private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    /**
     * Loads the stored token and expiry into the session; true when that session is still valid.
     */
    public static boolean restore(Facebook session, Context context) {
        if (session == null) return false;
        SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(prefs.getString(TOKEN, null));
        session.setAccessExpires(prefs.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }
}
