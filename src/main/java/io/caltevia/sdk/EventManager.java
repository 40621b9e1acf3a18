/*
 * Frames from the transport come in through handleMessage, which posts each one to the main
 * thread. dispatch then picks a single path in a fixed order: a numbered reply, the "connected"
 * greeting, or one of two group channel events; any other frame is ignored. A reply takes its
 * stored handler out of the transport's listener map, and reply converts the payload to the type
 * that handler expects.
 */
package io.caltevia.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Routes each frame from the server on the main thread: a reply to the handler kept under its
 * "r", the greeting to the connection, and channel events to the channel listeners.
 */
class EventManager {

    /**
     * The instance this manager was built for; dispatch compares it with CalteVia.instance to drop
     * frames meant for a replaced one.
     */
    private CalteVia calteVia;

    EventManager(CalteVia calteVia) {
        this.calteVia = calteVia;
    }

    void handleMessage(final ChatMessage message) {
        // Posts to the main looper, so every listener call happens there and in the order the
        // frames arrived.
        CalteVia.runOnMainThread(() -> dispatch(message));
    }

    private void dispatch(ChatMessage message) {
        // Frames still arriving for an instance that init replaced are dropped.
        if (calteVia != CalteVia.instance) {
            return;
        }
        // A frame without a payload becomes an empty map, so the lookups below read null instead
        // of throwing.
        Map d = message.d == null ? Collections.emptyMap() : message.d;
        // A reply is recognised by "r" alone, before "t" is read, so a numbered frame is never
        // handled as an event.
        if (message.r != null) {
            // remove both fetches and forgets the handler, so a second reply with the same number
            // finds null and goes nowhere. Example: r = 7 looks up "r_7".
            Object listener = calteVia.transportManager.listeners.remove("r_" + message.r);
            // Only the error's "message" entry is kept. A failed reply still passes its payload,
            // which may be empty, to the handler along with the exception.
            reply(listener, d, message.e == null ? null : new CalteViaException((String) message.e.get("message")));
        } else if ("connected".equals(message.t)) {
            // Goes straight to onConnected, which opens the connection, flushes the queued
            // requests and then tells the waiting connect listeners.
            calteVia.onConnected(user(d.get("user")), (String) d.get("upload_url"));
        } else if ("group_channels.message_received".equals(message.t)) {
            // The channel and message are built once, and the same objects go to every listener.
            GroupChannel channel = new GroupChannel((Map) d.get("channel"));
            Message received = new Message((Map) d.get("message"));
            // getChannelListeners returns a copy, so a listener may add or remove listeners during
            // the call without disturbing this loop.
            for (CalteVia.ChannelListener listener : CalteVia.getChannelListeners()) {
                listener.onGroupChannelMessageReceived(channel, received);
            }
        } else if ("group_channels.typing".equals(message.t)) {
            GroupChannel channel = new GroupChannel((Map) d.get("channel"));
            User user = user(d.get("user"));
            // Only a JSON true counts; a missing or non-boolean is_typing reads as false.
            boolean typing = Boolean.TRUE.equals(d.get("is_typing"));
            for (CalteVia.ChannelListener listener : CalteVia.getChannelListeners()) {
                listener.onGroupChannelTypingChanged(channel, user, typing);
            }
        }
    }

    /**
     * Hands the payload to the handler in the form its type takes. Lists are never null.
     */
    private void reply(Object listener, Map d, CalteViaException e) {
        // The first interface in this chain that the handler implements decides what it receives.
        // A null handler, or one of no listed type, matches nothing and gets no call.
        if (listener instanceof CalteVia.UserUpdateListener) {
            ((CalteVia.UserUpdateListener) listener).onUpdated(user(d.get("user")), e);
        } else if (listener instanceof CalteVia.UserPushTokenUpdateListener) {
            ((CalteVia.UserPushTokenUpdateListener) listener).onUpdated(user(d.get("user")), e);
        } else if (listener instanceof UserListQuery.ResultHandler) {
            // Example: "users" holding two maps gives two User objects; a missing key gives an
            // empty list.
            List<User> users = new ArrayList<>();
            for (Map data : list(d.get("users"))) {
                users.add(new User(data));
            }
            ((UserListQuery.ResultHandler) listener).onResult(users, e);
        } else if (listener instanceof OpenChannelListQuery.ResultHandler) {
            List<OpenChannel> channels = new ArrayList<>();
            for (Map data : list(d.get("channels"))) {
                channels.add(new OpenChannel(data));
            }
            ((OpenChannelListQuery.ResultHandler) listener).onResult(channels, e);
        } else if (listener instanceof BaseChannel.CreateListener) {
            ((BaseChannel.CreateListener) listener).onResult(channel(d.get("channel")), e);
        } else if (listener instanceof GroupChannel.GetListener) {
            ((GroupChannel.GetListener) listener).onResult(channel(d.get("channel")), e);
        } else if (listener instanceof GroupChannel.AcceptInvitationListener) {
            ((GroupChannel.AcceptInvitationListener) listener).onResult(channel(d.get("channel")), e);
        } else if (listener instanceof BaseChannel.SendMessageListener) {
            // The sent message is null when the reply has no "message" entry.
            Object data = d.get("message");
            ((BaseChannel.SendMessageListener) listener).onSent(data == null ? null : new Message((Map) data), e);
        } else if (listener instanceof BaseChannel.MessagesLoadListener) {
            List<Message> messages = new ArrayList<>();
            for (Map data : list(d.get("messages"))) {
                messages.add(new Message(data));
            }
            ((BaseChannel.MessagesLoadListener) listener).onResult(messages, e);
        }
    }

    private static User user(Object data) {
        return data == null ? null : new User((Map) data);
    }

    private static GroupChannel channel(Object data) {
        return data == null ? null : new GroupChannel((Map) data);
    }

    private static List<Map> list(Object data) {
        // The cast is unchecked: the elements are not checked as maps until the loops in reply
        // read them.
        return data == null ? Collections.<Map>emptyList() : (List<Map>) data;
    }
}
