// Stands in for the chat UI kit's video message factory: a video attachment that plays on tap.
package com.caltevia.uikit.messages.messagetypes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.caltevia.sdk.Message;

public class VideoMessageFactory extends MessageFactory {

    private Activity activity;

    public VideoMessageFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isBindable(Message message) {
        return isAttachment(message, "video/");
    }

    @Override
    public View createView(ViewGroup parent, Message message) {
        return link(activity, message, "\u25B6 ");
    }
}
