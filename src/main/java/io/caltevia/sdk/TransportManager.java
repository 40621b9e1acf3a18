/*
 * Keeps one OkHttp WebSocket to the chat endpoint and sends the JSON requests that the query and
 * user classes build as maps. connect opens the socket and marks the state CONNECTING. send
 * numbers each request under "r", stores its "l" and "l_type" entries in maps keyed "r_<number>",
 * and restarts the heartbeat. Close and failure events feed tryReconnect, which drops the socket
 * and reconnects with the stored user id and token. Connection listeners hear of a change only
 * after ensureConnected or disconnectWithNotify arms notifyPending, and only once per arming.
 */
package io.caltevia.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class TransportManager {
    private CalteVia calteVia;
    private String scheme = "wss";
    private String host = "api.caltevia.io";
    private String port = "443";
    private Gson gson = new Gson();
    /**
     * Handles socket events for one connection: text frames are parsed by Gson as ChatMessage and
     * passed to the event manager, while binary frames are only printed.
     */
    private final class SocketListener extends WebSocketListener {
        private CalteVia calteVia;
        SocketListener(CalteVia calteVia)
        {
            this.calteVia = calteVia;
        }
        /**
         * A successful open resets both retry counters, so the 1000-attempt cap in tryReconnect
         * counts from the last good connection.
         */
        @Override public void onOpen(WebSocket webSocket, Response response) {
            Map m = new HashMap<String, String>();
            m.put("id", "1");

            closeCount = 0;
            failureCount = 0;
        }

        @Override public void onMessage(WebSocket webSocket, String text) {
            Log.d("WS Receiving", text);
            ChatMessage message = gson.fromJson(text, ChatMessage.class);
            calteVia.getEventManager().handleMessage(message);
        }

        @Override public void onMessage(WebSocket webSocket, ByteString bytes) {
            System.out.println("Receiving bytes : " + bytes.hex());
        }

        /**
         * Answers the server's close with code 1000 so the closing handshake completes.
         */
        @Override public void onClosing(WebSocket webSocket, int code, String reason) {
            calteVia.setConnectionState(CalteVia.ConnectionState.CLOSING);
            webSocket.close(1000, null);
            System.out.println("Closing : " + code + " / " + reason);
        }

        @Override public void onClosed(WebSocket webSocket, int code, String reason) {
            closeCount ++;
            if(!tryReconnect(closeCount)) {
                callNetworkListener(false);
            }
        }

        /**
         * Unlike onClosed, giving up after a failure also discards the queued unsent messages.
         */
        @Override public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            failureCount++;
            System.out.println("WS Error : " + t.getMessage() + t.getStackTrace());
            if(!tryReconnect(failureCount)) {
                callNetworkListener(false);
                unsentMessages.clear();
            }

        }
    }


    private OkHttpClient httpClient;
    private WebSocket socket;
    private String userId;
    private String accessToken;
    private NetworkChangeReceiver networkReceiver;
    private Integer heartbeatInterval = 60;
    private CalteVia.DisconnectListener disconnectListener;
    private int closeCount;
    private int failureCount;
    private HeartbeatScheduler heartbeatScheduler;
    /**
     * Set by ensureConnected and disconnectWithNotify and cleared by callNetworkListener; while it
     * is false, connection changes reach no listener.
     */
    private boolean notifyPending;
    private Integer messageId = 0;
    /**
     * Maps "r_<number>" to the callback taken from a request's "l" entry, so the callback stays
     * off the wire and is kept under its request number.
     */
    protected HashMap listeners = new HashMap();
    protected HashMap<String, String> listenersType = new HashMap();
    protected List<HashMap> unsentMessages = new ArrayList<>();

    TransportManager(CalteVia calteVia)
    {
        this.calteVia = calteVia;
        heartbeatScheduler = new HeartbeatScheduler(heartbeatInterval, this.calteVia);
    }

    /**
     * Must run before any reconnect can happen, because tryReconnect refuses to reconnect while
     * networkReceiver is null.
     */
    public void init(Context context)
    {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
    }

    public void authenticate()
    {

    }

    // Marks the socket closed and reconnects when allowed; returns whether a reconnect was started.
    private synchronized boolean tryReconnect(int attempt)
    {
        socket = null;
        calteVia.setConnectionState(CalteVia.ConnectionState.CLOSED);
        heartbeatScheduler.stopHeartBeat();

        // Any one of these blocks the retry: reconnects blocked on CalteVia, init not yet called,
        // or the receiver reporting no network.
        if(!calteVia.isReconnectBlocked() && networkReceiver != null && networkReceiver.isConnected()) {
            // attempt is closeCount or failureCount, so retrying stops after 1000 consecutive
            // closes or failures with no open in between.
            if (attempt < 1000 && CalteVia.isAutoReconnectEnabled()) {
                this.connect(userId, accessToken);
                return true;
            }
        }
        return false;
    }

    protected void setHost(String host)
    {
        this.host = host;
    }

    protected void setScheme(String scheme)
    {
        this.scheme = scheme;
    }

    protected void setPort(String port)
    {
        this.port = port;
    }
    public void connect(String userId)
    {
        this.connect(userId, null);
    }
    public synchronized void connect(String userId, String accessToken)
    {
        // An existing socket, even one still connecting or closing, makes this call a no-op, so
        // repeated calls do not open a second connection.
        if(socket != null)
        {
            return;
        }

        this.userId = userId;
        this.accessToken = accessToken;
        System.out.println("USER ID : " + userId);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(this.scheme)
                .encodedAuthority(host + ":" + port)
                .appendPath("chat")
                .appendPath("1.0")
                .appendQueryParameter("app_id", calteVia.getApp().getId())
                .appendQueryParameter("user_id", userId);
        if(accessToken != null) {
            builder.appendQueryParameter("access_token", accessToken);
        }
        String url = builder.build().toString();
        Request request = new Request.Builder().url(url).build();
        SocketListener listener = new SocketListener(calteVia);
        socket = httpClient.newWebSocket(request, listener);
        calteVia.setConnectionState(CalteVia.ConnectionState.CONNECTING);
    }

    /**
     * Reports the disconnect synchronously: the state goes to CLOSING and then CLOSED, connection
     * listeners are told false if a notification is armed, and dListener gets
     * onDisconnected(null).
     */
    protected synchronized void disconnect(CalteVia.DisconnectListener dListener)
    {
        this.disconnectListener = dListener;
        calteVia.setConnectionState(CalteVia.ConnectionState.CLOSING);
        if(socket != null)
        {
            // When OkHttp's close returns false the socket is already shutting down or gone, so
            // the field is cleared here. When it returns true, the field stays set until onClosed
            // reaches tryReconnect, and connect remains a no-op until then.
            if(!socket.close(1000, "Normal Closure"))
            {
                socket = null;

                heartbeatScheduler.stopHeartBeat();
            }
        }
        calteVia.setConnectionState(CalteVia.ConnectionState.CLOSED);
        callNetworkListener(false);

        if(dListener != null)
        {
            dListener.onDisconnected(null);
        }
    }

    /**
     * The outcome depends on the connection state: CONNECTING queues the map unchanged, and OPEN
     * with a socket numbers and sends it. Any other state only logs the map as an error, dropping
     * the request and its callback.
     */
    public synchronized void send(HashMap data)
    {
        try {
            // The heartbeat stops on every send and restarts only after a successful OPEN send.
            heartbeatScheduler.stopHeartBeat();
            if (CalteVia.getConnectionState() == CalteVia.ConnectionState.CONNECTING)
            {
                unsentMessages.add(data);
            } else if (CalteVia.getConnectionState() == CalteVia.ConnectionState.OPEN && socket != null) {
                Integer r = messageId;
                messageId++;

                // The number written is the incremented one: with messageId at 4, "r" becomes 5
                // and the callback is stored under "r_5".
                data.put("r", messageId);
                // "l" and "l_type" are removed before serialising, so callbacks and type tags
                // never reach the JSON.
                if (data.get("l") != null) {
                    listeners.put("r_" + messageId, data.get("l"));
                    data.remove("l");
                }

                if (data.get("l_type") != null) {
                    listenersType.put("r_" + messageId, (String) data.get("l_type"));
                    data.remove("l_type");
                }
                Log.d("WS Sending", gson.toJson(data));
                if(socket != null) {
                    socket.send(gson.toJson(data));
                }

                heartbeatScheduler.startHeartBeat();
            } else {
                Log.e("WS Sending", gson.toJson(data));
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void scheduleHeartbeat()
    {
        heartbeatScheduler.startHeartBeat();
    }


    /**
     * Arms a one-time listener notification and, if no socket exists, reconnects with the last
     * user id and token.
     */
    synchronized void ensureConnected()
    {
        this.notifyPending = true;
        if(this.socket == null) {
            this.connect(userId, accessToken);
        }
    }

    void disconnectWithNotify()
    {
        this.notifyPending = true;
        this.disconnect(disconnectListener);
    }

    protected void callNetworkListener(final boolean connected)
    {
        // Notifies only when armed and then disarms, so several closes or failures after one
        // arming produce a single round of callbacks. Each listener's onConnectionChanged is
        // posted to the main thread.
        if(this.notifyPending) {
            if(connected) {
                calteVia.setConnectionState(CalteVia.ConnectionState.OPEN);
            }
            this.notifyPending = false;
            for (final Map.Entry entry : CalteVia.instance.getConnectionListeners().entrySet())
            {
                CalteVia.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CalteVia.ConnectionListener)entry.getValue()).onConnectionChanged(connected);
                    }
                });
            }
        }
    }
}
