package com.galronix.anaalaan.chat;

/**
 * The chat user signed in for this process: set when the chat SDK connects, cleared when Home is
 * destroyed and on logout. Reached as LocalStorage.instance or LocalStorage.getInstance().
 */
public class LocalStorage {
    public static final LocalStorage instance = new LocalStorage();

    private String userId;
    private String username;

    public static LocalStorage getInstance() { return instance; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }
}
