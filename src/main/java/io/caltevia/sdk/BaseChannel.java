/*
 * Base of the chat channels. Each channel command goes through send, which adds channel_id and
 * builds the "<type>_channels." name. The static request then packs the command into a frame that
 * the shared transport manager sends. The server's reply later reaches the listener passed with
 * it. Attachments first make an HTTP upload and only then take the same send path. CalteVia.init
 * must have run, since every path reads CalteVia.instance.
 */
package io.caltevia.sdk;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.caltevia.sdk.api.ProgressRequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What group and open channels share: sending messages and attachments, typing and history.
 * Commands go out as "<type>_channels.<command>" with the channel's id as channel_id.
 */
public abstract class BaseChannel {

    /**
     * Static, so every channel's uploads share one client with its connection pool and threads.
     */
    private static OkHttpClient uploadClient = new OkHttpClient();

    private String id;

    private ChannelType type;

    BaseChannel(Map data, ChannelType type) {
        // The id is the "id" entry of the server's map; a missing entry leaves it null.
        this.id = (String) data.get("id");
        this.type = type;
    }

    public String getId() {
        return id;
    }

    /**
     * The frame carries the command under "t", the payload under "d", and under "l" the listener
     * for the reply, which may be null.
     */
    static void request(String command, HashMap d, Object listener) {
        HashMap data = new HashMap();
        data.put("t", command);
        data.put("d", d);
        data.put("l", listener);
        CalteVia.instance.transportManager.send(data);
    }

    void send(String command, HashMap d, Object listener) {
        // Changes the caller's map: d gains channel_id before it is sent.
        d.put("channel_id", id);
        // Example: a GROUP channel sending "send_message" produces "group_channels.send_message".
        // Locale.US keeps the lower-casing stable under locales such as Turkish.
        request(type.name().toLowerCase(Locale.US) + "_channels." + command, d, listener);
    }

    public void sendMessage(String text, SendMessageListener listener) {
        HashMap d = new HashMap();
        d.put("type", "text");
        d.put("text", text);
        send("send_message", d, listener);
    }

    /**
     * Uploads the file over HTTP to the upload URL the server gave at connect, then sends the
     * stored file as an "attachment" message. Progress is reported on the main thread.
     */
    public void sendAttachment(File file, String name, String mimeType,
                               ProgressRequestBody.UploadCallbacks progress, final SendMessageListener listener) {
        // HttpUrl.get throws IllegalArgumentException when uploadUrl is null or not an http or
        // https URL. The name is percent-encoded as a query parameter.
        HttpUrl url = HttpUrl.get(CalteVia.instance.uploadUrl).newBuilder().addQueryParameter("name", name).build();
        Request request = new Request.Builder().url(url).post(new ProgressRequestBody(file, mimeType, progress)).build();
        // OkHttp runs these callbacks on its own worker threads, so both paths post back to the
        // main thread.
        uploadClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The listener gets no message, only an exception carrying the IOException's text.
                CalteVia.runOnMainThread(() -> listener.onSent(null, new CalteViaException(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status goes down the failure path, with the code in the error text,
                // after the body is closed to free the connection.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Upload failed: " + response.code()));
                    return;
                }
                // string() reads and closes the body. Gson turns the JSON object into a Map, with
                // numbers as Double, and that map is sent unchanged as the attachment.
                final Map attachment = new Gson().fromJson(response.body().string(), Map.class);
                // The send is posted to the main thread rather than made from the OkHttp thread.
                CalteVia.runOnMainThread(() -> {
                    HashMap d = new HashMap();
                    d.put("type", "attachment");
                    d.put("attachment", attachment);
                    send("send_message", d, listener);
                });
            }
        });
    }

    /**
     * Loads the last messages of the channel, oldest first.
     */
    public void loadMessages(int limit, MessagesLoadListener listener) {
        HashMap d = new HashMap();
        // limit goes to the server unchanged; no range check is made here.
        d.put("limit", limit);
        send("messages_list", d, listener);
    }

    public void startTyping() {
        // Typing commands pass a null listener, so no caller hears their reply.
        send("typing_start", new HashMap(), null);
    }

    public void stopTyping() {
        send("typing_stop", new HashMap(), null);
    }

    public enum ChannelType {
        OPEN,
        GROUP
    }

    public interface SendMessageListener {
        void onSent(Message message, CalteViaException e);
    }

    public interface CreateListener {
        void onResult(BaseChannel channel, CalteViaException e);
    }

    public interface MessagesLoadListener {
        void onResult(List<Message> messages, CalteViaException e);
    }
}
