// Stands in for the chat service's server: the chat SDK's WebSocket protocol and its HTTP uploads, in memory.
package chatserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * WebSocket at ws://127.0.0.1:PORT/chat/1.0?app_id=..&user_id=.. (PORT is what start returns);
 * uploads at the HTTP URL each client is told in its "connected" greeting. Frames are JSON:
 * requests {t, r, d}, replies {t, r, d} or {t, r, e: {code, message}}, events {t, d}.
 */
public class ChatServer {

    private final Gson gson = new Gson();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, String[]> fileTypes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<WebSocket> sockets = new HashSet<>();
    private int nextId;
    private WebSocketServer ws;
    private HttpServer http;

    private static class Channel {
        String id;
        String name;
        boolean distinct;
        long createdAt = System.currentTimeMillis();
        Set<String> members = new LinkedHashSet<>();
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    /**
     * Starts on free ports of 127.0.0.1 and returns the WebSocket port.
     */
    public int start() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/chat/1.0/", this::serveHttp);
        http.start();
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { open(conn, handshake.getResourceDescriptor()); }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { close(conn); }
            @Override public void onMessage(WebSocket conn, String message) { receive(conn, message); }
            @Override public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); if (conn == null) started.countDown(); }
            @Override public void onStart() { started.countDown(); }
        };
        ws.setReuseAddr(true);
        ws.start();
        started.await();
        return ws.getPort();
    }

    public void stop() throws InterruptedException {
        ws.stop(1000);
        http.stop(0);
    }

    private synchronized void open(WebSocket conn, String resource) {
        String userId = query(resource).get("user_id");
        if (!resource.startsWith("/chat/1.0") || userId == null) {
            conn.close(1008, "user_id required");
            return;
        }
        conn.setAttachment(userId);
        sockets.add(conn);
        Map<String, Object> user = user(userId);
        user.put("is_online", true);
        Map<String, Object> d = new HashMap<>();
        d.put("user", user);
        d.put("upload_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/chat/1.0/uploads");
        send(conn, frame("connected", null, d));
    }

    private synchronized void close(WebSocket conn) {
        String userId = conn.getAttachment();
        if (!sockets.remove(conn)) {
            return;
        }
        for (WebSocket other : sockets) {
            if (userId.equals(other.getAttachment())) {
                return;
            }
        }
        users.get(userId).put("is_online", false);
        users.get(userId).put("last_seen", System.currentTimeMillis());
    }

    private synchronized void receive(WebSocket conn, String text) {
        Map request = gson.fromJson(text, Map.class);
        String t = (String) request.get("t");
        Integer r = request.get("r") == null ? null : ((Number) request.get("r")).intValue();
        Map d = request.get("d") == null ? new HashMap() : (Map) request.get("d");
        Map<String, Object> reply;
        try {
            reply = handle(conn.<String>getAttachment(), t, d);
        } catch (RuntimeException e) {
            Map<String, Object> error = new HashMap<>();
            error.put("code", 400);
            error.put("message", e.getMessage());
            Map<String, Object> f = frame(t, r, null);
            f.put("e", error);
            send(conn, f);
            return;
        }
        send(conn, frame(t, r, reply));
    }

    private Map<String, Object> handle(String me, String t, Map d) {
        Map<String, Object> out = new HashMap<>();
        switch (t == null ? "" : t) {
            case "heartbeat":
                break;
            case "users.update":
                Map<String, Object> user = user(me);
                for (String key : new String[] {"display_name", "avatar_url", "profile_url", "metadata"}) {
                    if (d.containsKey(key)) {
                        user.put(key, d.get(key));
                    }
                }
                out.put("user", user);
                break;
            case "users.push_token_update":
                pushTokens.put(me, (String) d.get("push_token"));
                out.put("user", user(me));
                break;
            case "users.list":
                out.put("users", page(listUsers(d), (String) d.get("reference"), limit(d)));
                break;
            case "users.block_list":
                out.put("users", Collections.emptyList());
                break;
            case "open_channels.list":
                out.put("channels", Collections.emptyList());
                break;
            case "group_channels.create":
                out.put("channel", json(create(me, (String) d.get("name"), (List<String>) d.get("user_ids"), Boolean.TRUE.equals(d.get("is_distinct")))));
                break;
            case "group_channels.get":
                out.put("channel", json(channel(me, (String) d.get("id"))));
                break;
            case "group_channels.accept_invitation":
                out.put("channel", json(channel(me, (String) d.get("channel_id"))));
                break;
            case "group_channels.send_message":
                out.put("message", sendMessage(me, channel(me, (String) d.get("channel_id")), d));
                break;
            case "group_channels.messages_list":
                Channel channel = channel(me, (String) d.get("channel_id"));
                List<Map<String, Object>> older = channel.messages;
                String reference = (String) d.get("reference");
                for (int i = 0; reference != null && i < older.size(); i++) {
                    if (reference.equals(older.get(i).get("id"))) {
                        older = older.subList(0, i);
                    }
                }
                out.put("messages", new ArrayList<>(older.subList(Math.max(0, older.size() - limit(d)), older.size())));
                break;
            case "group_channels.typing_start":
            case "group_channels.typing_stop":
                Channel typed = channel(me, (String) d.get("channel_id"));
                Map<String, Object> event = new HashMap<>();
                event.put("channel", json(typed));
                event.put("user", user(me));
                event.put("is_typing", t.endsWith("start"));
                deliver(typed, "group_channels.typing", event, me);
                break;
            default:
                throw new IllegalArgumentException("Unknown command: " + t);
        }
        return out;
    }

    private List<Map<String, Object>> listUsers(Map d) {
        List<Map<String, Object>> found = new ArrayList<>();
        List ids = (List) d.get("user_ids");
        String online = (String) d.get("is_online_filter");
        String search = (String) d.get("display_name_search");
        for (Map<String, Object> user : users.values()) {
            String name = (String) user.get("display_name");
            if ((ids == null || ids.contains(user.get("id")))
                    && (!"ONLINE".equals(online) || Boolean.TRUE.equals(user.get("is_online")))
                    && (!"OFFLINE".equals(online) || !Boolean.TRUE.equals(user.get("is_online")))
                    && (search == null || (name != null && name.toLowerCase().contains(search.toLowerCase())))) {
                found.add(user);
            }
        }
        return found;
    }

    // The items after the one whose id is reference, at most limit of them.
    private static List<Map<String, Object>> page(List<Map<String, Object>> items, String reference, int limit) {
        int from = 0;
        for (int i = 0; reference != null && i < items.size(); i++) {
            if (reference.equals(items.get(i).get("id"))) {
                from = i + 1;
            }
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + limit)));
    }

    private static int limit(Map d) {
        return d.get("limit") == null ? 20 : ((Number) d.get("limit")).intValue();
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> user = users.get(id);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("id", id);
            user.put("display_name", id);
            user.put("is_online", false);
            user.put("last_seen", 0);
            users.put(id, user);
        }
        return user;
    }

    private Channel create(String me, String name, List<String> userIds, boolean distinct) {
        Set<String> members = new LinkedHashSet<>();
        members.add(me);
        if (userIds != null) {
            members.addAll(userIds);
        }
        for (Channel channel : channels.values()) {
            if (distinct && channel.distinct && channel.members.equals(members)) {
                return channel;
            }
        }
        Channel channel = new Channel();
        channel.id = "channel_" + (++nextId);
        channel.name = name;
        channel.distinct = distinct;
        channel.members = members;
        for (String member : members) {
            user(member);
        }
        channels.put(channel.id, channel);
        return channel;
    }

    private Channel channel(String me, String id) {
        Channel channel = channels.get(id);
        if (channel == null || !channel.members.contains(me)) {
            throw new IllegalArgumentException("No such channel: " + id);
        }
        return channel;
    }

    private Map<String, Object> json(Channel channel) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", channel.id);
        out.put("name", channel.name);
        out.put("is_distinct", channel.distinct);
        out.put("created_at", channel.createdAt);
        List<Map<String, Object>> participants = new ArrayList<>();
        for (String member : channel.members) {
            participants.add(user(member));
        }
        out.put("participants", participants);
        return out;
    }

    private Map<String, Object> sendMessage(String me, Channel channel, Map d) {
        String type = (String) d.get("type");
        if (!"text".equals(type) && !"attachment".equals(type)) {
            throw new IllegalArgumentException("Unknown message type: " + type);
        }
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", "message_" + (++nextId));
        message.put("channel_id", channel.id);
        message.put("type", type);
        message.put("text", d.get("text"));
        message.put("attachment", d.get("attachment"));
        message.put("user", new LinkedHashMap<>(user(me)));
        message.put("created_at", System.currentTimeMillis());
        channel.messages.add(message);
        Map<String, Object> event = new HashMap<>();
        event.put("channel", json(channel));
        event.put("message", message);
        deliver(channel, "group_channels.message_received", event, null);
        return message;
    }

    // Sends an event to every open socket of the channel's members but the one left out.
    private void deliver(Channel channel, String t, Map<String, Object> d, String except) {
        String text = gson.toJson(frame(t, null, d));
        for (WebSocket socket : sockets) {
            String userId = socket.getAttachment();
            if (channel.members.contains(userId) && !userId.equals(except) && socket.isOpen()) {
                socket.send(text);
            }
        }
    }

    private static Map<String, Object> frame(String t, Integer r, Map<String, Object> d) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("t", t);
        f.put("r", r);
        f.put("d", d);
        return f;
    }

    private void send(WebSocket conn, Map<String, Object> frame) {
        if (conn.isOpen()) {
            conn.send(gson.toJson(frame));
        }
    }

    /**
     * POST /chat/1.0/uploads?name=N stores the body under its Content-Type and answers
     * {type, url, name, size}; GET of that url gives the file back.
     */
    private void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        int status = 200;
        synchronized (this) {
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/chat/1.0/uploads")) {
                String name = query(exchange.getRequestURI().getRawQuery()).get("name");
                String id = "file_" + (++nextId);
                byte[] data = read(exchange.getRequestBody());
                type = exchange.getRequestHeaders().getFirst("Content-Type");
                files.put(id, data);
                fileTypes.put(id, new String[] {type == null ? "application/octet-stream" : type, name == null ? id : name});
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("type", fileTypes.get(id)[0]);
                out.put("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/chat/1.0/files/" + id);
                out.put("name", fileTypes.get(id)[1]);
                out.put("size", data.length);
                body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/chat/1.0/files/")
                    && files.containsKey(path.substring(16))) {
                body = files.get(path.substring(16));
                type = fileTypes.get(path.substring(16))[0];
            } else {
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
                status = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String uri) {
        Map<String, String> params = new HashMap<>();
        if (uri == null) {
            return params;
        }
        String query = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : uri;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Chat server on 127.0.0.1:" + new ChatServer().start());
    }
}
