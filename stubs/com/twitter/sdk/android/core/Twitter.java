// Stand-in for Twitter Kit's Twitter: initializes the kit before TwitterCore is used.
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.instance = new TwitterCore(config.context);
    }
}
