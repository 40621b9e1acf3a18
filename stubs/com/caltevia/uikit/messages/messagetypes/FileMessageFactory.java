// Stands in for the chat UI kit's file message factory: any other attachment, opened on tap.
package com.caltevia.uikit.messages.messagetypes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.caltevia.sdk.Message;

public class FileMessageFactory extends MessageFactory {

    private Activity activity;

    public FileMessageFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isBindable(Message message) {
        return isAttachment(message, "");
    }

    @Override
    public View createView(ViewGroup parent, Message message) {
        return link(activity, message, "File: ");
    }
}
