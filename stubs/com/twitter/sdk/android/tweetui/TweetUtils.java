// Stand-in for Twitter Kit's TweetUtils, holding the tweets posted by the stand-in composer.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import java.util.HashMap;
import java.util.Map;

public class TweetUtils {
    private static final Map<Long, Tweet> TWEETS = new HashMap<>();

    /** Posts a tweet and returns its id. */
    public static long post(String text) {
        long id = TWEETS.size() + 1;
        TWEETS.put(id, new Tweet(id, text));
        return id;
    }

    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Tweet tweet = TWEETS.get(tweetId);
            if (tweet != null) callback.success(new Result<>(tweet));
            else callback.failure(new TwitterException("Tweet not found: " + tweetId));
        });
    }
}
