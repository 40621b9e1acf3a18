// Stands in for the chat UI kit's messages list: a channel's history and live messages, and who is typing.
package com.caltevia.uikit.messages;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltevia.uikit.messages.messagetypes.MessageFactory;
import com.caltevia.uikit.messages.typing.TypingFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.caltevia.sdk.BaseChannel;
import io.caltevia.sdk.CalteVia;
import io.caltevia.sdk.GroupChannel;
import io.caltevia.sdk.Message;
import io.caltevia.sdk.User;

public class MessagesListView extends LinearLayout {

    private final ScrollView scroll;
    private final LinearLayout items;
    private final FrameLayout typingHolder;
    private final List<MessageFactory> factories = new ArrayList<>();
    private final Set<String> shown = new HashSet<>();
    private View loadingView;
    private OnMessagesLoadedListener onMessagesLoadedListener;
    private TypingFactory typingFactory;

    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        items = new LinearLayout(context);
        items.setOrientation(VERTICAL);
        scroll.addView(items);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        typingHolder = new FrameLayout(context);
        addView(typingHolder);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setOnMessagesLoadedListener(OnMessagesLoadedListener listener) {
        this.onMessagesLoadedListener = listener;
    }

    /**
     * Each message is shown by the first factory that takes it.
     */
    public void addMessageFactories(MessageFactory... factories) {
        this.factories.addAll(Arrays.asList(factories));
    }

    public void setTypingFactory(TypingFactory typingFactory) {
        this.typingFactory = typingFactory;
    }

    /**
     * Shows the channel's last messages, then each new one as it arrives, and who is typing.
     */
    public void setChannel(final BaseChannel channel) {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        CalteVia.addChannelListener("uikit.messages", new CalteVia.ChannelListener() {
            @Override
            public void onGroupChannelMessageReceived(GroupChannel from, Message message) {
                if (channel.getId().equals(from.getId())) {
                    add(message);
                }
            }

            @Override
            public void onGroupChannelTypingChanged(GroupChannel from, User user, boolean typing) {
                if (channel.getId().equals(from.getId()) && typingFactory != null) {
                    typingHolder.removeAllViews();
                    if (typing) {
                        typingHolder.addView(typingFactory.createView(typingHolder, user));
                    }
                }
            }
        });
        channel.loadMessages(50, (messages, e) -> {
            for (Message message : messages) {
                add(message);
            }
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (onMessagesLoadedListener != null) {
                onMessagesLoadedListener.onMessagesLoaded();
            }
        });
    }

    // The sender's name over the message; the user's own messages keep to the end side.
    private void add(Message message) {
        for (MessageFactory factory : factories) {
            if (factory.isBindable(message) && shown.add(message.getId())) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(VERTICAL);
                User me = CalteVia.getCurrentUser();
                boolean mine = me != null && message.getUser() != null && me.getId().equals(message.getUser().getId());
                row.setGravity(mine ? Gravity.END : Gravity.START);
                TextView name = new TextView(getContext());
                name.setText(message.getUser() == null ? "" : message.getUser().getDisplayName());
                row.addView(name);
                row.addView(factory.createView(row, message));
                items.addView(row);
                scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
                return;
            }
        }
    }

    // Nothing here asks for results or permissions; the calls are taken so the host can forward all.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public interface OnMessagesLoadedListener {
        void onMessagesLoaded();
    }
}
