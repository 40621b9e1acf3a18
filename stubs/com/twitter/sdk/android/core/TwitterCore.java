// Stand-in for Twitter Kit's TwitterCore: the session manager (kept in shared preferences) and the API client.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class TwitterCore {
    static TwitterCore instance;
    private final SessionManager sessionManager;
    private final TwitterApiClient apiClient = new TwitterApiClient();

    TwitterCore(Context context) {
        sessionManager = new SessionManager(context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE));
    }

    public static TwitterCore getInstance() {
        if (instance == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }

    public static class SessionManager {
        private final SharedPreferences prefs;

        SessionManager(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Only the id and name are stored, so these sessions carry no auth token, unlike Twitter
         * Kit's, which hold the user's OAuth token and secret.
         */
        public TwitterSession getActiveSession() {
            return prefs.contains("id") ? new TwitterSession(prefs.getLong("id", 0), prefs.getString("name", null)) : null;
        }

        public void setActiveSession(TwitterSession session) {
            prefs.edit().putLong("id", session.getUserId()).putString("name", session.getUserName()).apply();
        }

        public void clearActiveSession() {
            prefs.edit().clear().apply();
        }
    }
}
