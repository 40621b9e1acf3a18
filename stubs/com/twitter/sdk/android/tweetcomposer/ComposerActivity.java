// Stand-in for Twitter Kit's tweet composer: edits the tweet, posts it to TweetUtils and broadcasts the outcome in-app.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetui.TweetUtils;

public class ComposerActivity extends Activity {
    private static final String PREFIX = "com.twitter.sdk.android.tweetcomposer.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText edit = new EditText(this);
        edit.setText(getIntent().getStringExtra("text"));
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setOnClickListener(v -> {
            String text = edit.getText().toString().trim();
            // Checks plain length and posts nothing over the network; Twitter Kit counts weighted
            // characters and uploads through its own service.
            if (getIntent().getLongExtra("userId", 0) == 0 || text.isEmpty() || text.length() > 280) {
                send(new Intent(PREFIX + "UPLOAD_FAILURE"));
            } else {
                send(new Intent(PREFIX + "UPLOAD_SUCCESS").putExtra("EXTRA_TWEET_ID", TweetUtils.post(text)));
            }
        });
        layout.addView(edit);
        layout.addView(tweet);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        send(new Intent(PREFIX + "TWEET_COMPOSE_CANCEL"));
    }

    private void send(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Intent intent;
        private String text = "";

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            intent.putExtra("userId", session.getUserId());
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            for (String tag : hashtags) text += " " + tag.trim();
            return this;
        }

        /**
         * Builds the intent even when no session was set; Twitter Kit's builder throws
         * IllegalStateException in that case.
         */
        public Intent createIntent() {
            return intent.putExtra("text", text);
        }
    }
}
