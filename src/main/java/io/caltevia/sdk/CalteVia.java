package io.caltevia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point: one connection per app, for one user at a time. Replies and events are
 * handed to the app on the main thread.
 */
public class CalteVia {

    /**
     * The chat server, read at each init. It is spoken to over wss:// unless scheme is set to
     * plain "ws".
     */
    public static String host = "api.caltevia.io";
    public static int port = 443;
    public static String scheme = "wss";

    static CalteVia instance;

    // Kept across instances, since the app adds its listeners before the first init.
    private static final Map<String, ChannelListener> channelListeners = new LinkedHashMap<>();

    TransportManager transportManager;
    String uploadUrl;
    private Context context;
    private App app;
    private EventManager eventManager;
    private volatile ConnectionState connectionState = ConnectionState.CLOSED;
    private User currentUser;
    // Blocked until the app connects, and again once it disconnects.
    private volatile boolean reconnectBlocked = true;
    private final List<ConnectListener> connectListeners = new ArrayList<>();
    private final Map<String, ConnectionListener> connectionListeners = new HashMap<>();

    private CalteVia(Context context, String appId) {
        this.context = context;
        this.app = new App(appId);
        this.eventManager = new EventManager(this);
        this.transportManager = new TransportManager(this);
        transportManager.init(context);
    }

    /**
     * Safe to call again: the instance is kept for the same application, and a new application
     * (as in tests) closes the old instance's connection.
     */
    public static void init(Context context, String appId) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (instance != null) {
                disconnect(null);
            }
            instance = new CalteVia(appContext, appId);
        }
        instance.transportManager.setScheme(scheme);
        instance.transportManager.setHost(host);
        instance.transportManager.setPort(String.valueOf(port));
    }

    public static void connect(String userId, final ConnectListener listener) {
        instance.reconnectBlocked = false;
        if (getConnectionState() == ConnectionState.OPEN) {
            if (listener != null) {
                runOnMainThread(() -> listener.onConnected(instance.currentUser, null));
            }
            return;
        }
        if (listener != null) {
            instance.connectListeners.add(listener);
        }
        instance.transportManager.connect(userId);
    }

    /**
     * A disconnect asked for by the app stays closed until the app connects again.
     */
    public static void disconnect(DisconnectListener listener) {
        if (instance == null) {
            if (listener != null) {
                listener.onDisconnected(null);
            }
            return;
        }
        instance.reconnectBlocked = true;
        instance.connectListeners.clear();
        instance.transportManager.disconnect(listener);
    }

    public static ConnectionState getConnectionState() {
        return instance == null ? ConnectionState.CLOSED : instance.connectionState;
    }

    public static User getCurrentUser() {
        return instance == null ? null : instance.currentUser;
    }

    /**
     * A listener added under a key already in use replaces the one before it.
     */
    public static void addChannelListener(String key, ChannelListener listener) {
        channelListeners.put(key, listener);
    }

    public static void removeChannelListener(String key) {
        channelListeners.remove(key);
    }

    static List<ChannelListener> getChannelListeners() {
        return new ArrayList<>(channelListeners.values());
    }

    public static void updateUserDisplayName(String displayName, UserUpdateListener listener) {
        instance.currentUser.updateDisplayNameOnServer(displayName, listener);
    }

    public static void updateUserAvatarUrl(String avatarUrl, UserUpdateListener listener) {
        instance.currentUser.updateAvatarUrlOnServer(avatarUrl, listener);
    }

    public static void updateUserMetadata(Map<String, Object> metadata, UserUpdateListener listener) {
        instance.currentUser.updateUserMetadata(metadata, listener);
    }

    public static void updateUserPushToken(String pushToken, UserPushTokenUpdateListener listener) {
        instance.currentUser.updatePushTokenOnServer(pushToken, listener);
    }

    /**
     * The server's greeting: the connection is now open, so the requests queued while connecting
     * go out before the waiting connect listeners hear of it.
     */
    void onConnected(User user, String uploadUrl) {
        this.currentUser = user;
        this.uploadUrl = uploadUrl;
        setConnectionState(ConnectionState.OPEN);
        List<HashMap> unsent = new ArrayList<>(transportManager.unsentMessages);
        transportManager.unsentMessages.clear();
        for (HashMap data : unsent) {
            transportManager.send(data);
        }
        List<ConnectListener> listeners = new ArrayList<>(connectListeners);
        connectListeners.clear();
        for (ConnectListener listener : listeners) {
            listener.onConnected(user, null);
        }
        transportManager.callNetworkListener(true);
    }

    App getApp() {
        return app;
    }

    EventManager getEventManager() {
        return eventManager;
    }

    void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    boolean isReconnectBlocked() {
        return reconnectBlocked;
    }

    // Only a disconnect the app asked for stops reconnecting.
    static boolean isAutoReconnectEnabled() {
        return true;
    }

    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    Map<String, ConnectionListener> getConnectionListeners() {
        return connectionListeners;
    }

    public enum ConnectionState {
        CONNECTING,
        OPEN,
        CLOSING,
        CLOSED
    }

    public interface ConnectListener {
        void onConnected(User user, CalteViaException e);
    }

    public interface DisconnectListener {
        void onDisconnected(CalteViaException e);
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    public interface ChannelListener {
        void onGroupChannelMessageReceived(GroupChannel channel, Message message);

        default void onGroupChannelTypingChanged(GroupChannel channel, User user, boolean typing) {
        }
    }

    public interface UserUpdateListener {
        void onUpdated(User user, CalteViaException e);
    }

    public interface UserPushTokenUpdateListener {
        void onUpdated(User user, CalteViaException e);
    }
}
