// Stands in for the chat UI kit's message factory: the view for one kind of message.
package com.caltevia.uikit.messages.messagetypes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.caltevia.sdk.Message;

public abstract class MessageFactory {

    public abstract boolean isBindable(Message message);

    public abstract View createView(ViewGroup parent, Message message);

    static boolean isAttachment(Message message, String typePrefix) {
        return "attachment".equals(message.getType()) && message.getAttachment() != null
                && String.valueOf(message.getAttachment().getType()).startsWith(typePrefix);
    }

    // A label that opens the attachment in the app the device has for its type.
    static TextView link(final Context context, final Message message, String label) {
        TextView view = new TextView(context);
        view.setText(label + message.getAttachment().getName());
        view.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(message.getAttachment().getUrl()), message.getAttachment().getType());
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                view.setError(e.getMessage());
            }
        });
        return view;
    }
}
