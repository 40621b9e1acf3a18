// Stands in for the chat UI kit's text message factory: shows a text message.
package com.caltevia.uikit.messages.messagetypes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.caltevia.sdk.Message;

public class TextMessageFactory extends MessageFactory {

    @Override
    public boolean isBindable(Message message) {
        return "text".equals(message.getType());
    }

    @Override
    public View createView(ViewGroup parent, Message message) {
        TextView view = new TextView(parent.getContext());
        view.setText(message.getText());
        return view;
    }
}
