// Stands in for the chat UI kit's default typing factory: "<name> is typing…".
package com.caltevia.uikit.messages.typing;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.caltevia.sdk.User;

public class DefaultTypingFactory implements TypingFactory {

    private Activity activity;

    public DefaultTypingFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View createView(ViewGroup parent, User user) {
        TextView view = new TextView(activity);
        view.setTypeface(null, Typeface.ITALIC);
        view.setText(user.getDisplayName() + " is typing\u2026");
        return view;
    }
}
