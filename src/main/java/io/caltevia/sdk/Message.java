package io.caltevia.sdk;

import com.google.gson.Gson;

import java.util.Map;

/**
 * A chat message: "text" messages carry text, "attachment" messages an uploaded file.
 */
public class Message {

    private String id;

    private String type;

    private String text;

    private User user;

    private Attachment attachment;

    Message(Map data) {
        this.id = (String) data.get("id");
        this.type = (String) data.get("type");
        this.text = (String) data.get("text");
        if (data.get("user") != null) {
            this.user = new User((Map) data.get("user"));
        }
        if (data.get("attachment") != null) {
            this.attachment = new Attachment((Map) data.get("attachment"));
        }
    }

    /**
     * Reads a message from its JSON, as a push carries it; null gives null.
     */
    public static Message createfromSerializedData(String data) {
        if (data == null) {
            return null;
        }
        return new Message(new Gson().fromJson(data, Map.class));
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * An uploaded file: its MIME type, the URL it is served at, and its name.
     */
    public static class Attachment {

        private String type;

        private String url;

        private String name;

        Attachment(Map data) {
            this.type = (String) data.get("type");
            this.url = (String) data.get("url");
            this.name = (String) data.get("name");
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
