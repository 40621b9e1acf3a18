// Stands in for the chat UI kit's voice message factory: a voice note that plays on tap.
package com.caltevia.uikit.messages.messagetypes;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.IOException;

import io.caltevia.sdk.Message;

public class VoiceMessageFactory extends MessageFactory {

    private Activity activity;

    // Made on each play and released by freeResources.
    private MediaPlayer player;

    public VoiceMessageFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isBindable(Message message) {
        return isAttachment(message, "audio/");
    }

    @Override
    public View createView(ViewGroup parent, final Message message) {
        Button view = new Button(activity);
        view.setText("\u25B6 " + message.getAttachment().getName());
        view.setOnClickListener(v -> play(message.getAttachment().getUrl()));
        return view;
    }

    private void play(String url) {
        freeResources();
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            freeResources();
        }
    }

    public void freeResources() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
