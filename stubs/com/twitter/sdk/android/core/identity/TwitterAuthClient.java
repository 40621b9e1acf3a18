// Stand-in for Twitter Kit's TwitterAuthClient: signs in the account set in userId/userName/email (no account: failure).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** The account the user signs in with; 0 means the user cancels. */
    public static long userId;
    public static String userName, email;

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        post(() -> {
            if (userId == 0) {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
                return;
            }
            TwitterSession session = new TwitterSession(userId, userName);
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        });
    }

    public void requestEmail(final TwitterSession session, final Callback<String> callback) {
        post(() -> {
            if (session == null || email == null) callback.failure(new TwitterException("No email for this account"));
            else callback.success(new Result<>(email));
        });
    }

    /** Sign-in here starts no activity, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
