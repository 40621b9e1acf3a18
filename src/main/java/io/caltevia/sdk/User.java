/*
 * Holds a chat user's profile, filled either by Gson through the @Expose fields and their
 * snake_case wire names or by the constructor from a raw map with the same keys. The update
 * methods send "users.update" or "users.push_token_update" requests through the shared transport
 * manager. Each request carries the user's id, only the changed field, and the callback under "l".
 * They do not change the local fields, which have separate protected setters.
 */
package io.caltevia.sdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class User {

    @Expose
    private String id;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    private String email;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("profile_url")
    private String profileUrl;

    @Expose
    @SerializedName("last_seen")
    private long lastSeen;

    @Expose
    @SerializedName("is_online")
    private Boolean isOnline = false;

    @Expose
    @SerializedName("avatar_upload_url")
    private String avatarUploadUrl;

    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;

    @Expose
    @SerializedName("avatar_url")
    private String avatarUrl;

    @Expose
    private Map metadata;

    @Expose
    @SerializedName("last_name")
    private String lastName;


    private String accessToken;

    private Boolean suspended = false;

    private Boolean checkAccessToken = false;


    private CalteVia calteVia;

    protected void set()
    {

    }

    /**
     * Absent keys leave the String fields, metadata and isOnline null, lastSeen at 0, and
     * suspended and checkAccessToken false.
     */
    protected User(Map data)
    {

        String id = (String) data.get("id");
        String displayName = (String) data.get("display_name");
        String firstName = (String) data.get("first_name");
        String lastName = (String) data.get("last_name");
        String email = (String) data.get("email");
        String phoneNumber = (String) data.get("phone_number");
        String profileUrl = (String) data.get("profile_url");
        String avatarUrl = (String) data.get("avatar_url");
        if(data.get("last_seen") != null) {
            // Untyped maps parsed by Gson hold numbers as Double, so 1.5E12 becomes 1500000000000
            // by truncation; a value that is neither Double nor Long throws ClassCastException.
            if(data.get("last_seen") instanceof Double) {
                this.lastSeen = ((Double) data.get("last_seen")).longValue();
            } else {
                this.lastSeen = (Long) data.get("last_seen");
            }
        }
        Boolean isOnline = (Boolean) data.get("is_online");
        // These two flags depend only on whether the key is present, not on its value.
        Boolean suspended = data.get("is_suspended") != null;
        Boolean checkAccessToken = data.get("check_access_token") != null;
        if(data.get("access_token") != null)
        {
            accessToken = (String) data.get("access_token");
        }
        if(data.get("metadata") != null)
        {
            metadata = (Map) data.get("metadata");
        }
        this.id = id;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.profileUrl = profileUrl;
        this.avatarUrl = avatarUrl;
        this.isOnline = isOnline;
        this.avatarUploadUrl = (String)data.get("avatar_upload_url");
        // Assigned only when true, so otherwise the fields keep their false defaults.
        if(suspended) this.suspended = suspended;
        if(checkAccessToken) this.checkAccessToken = checkAccessToken;
        // Captured once; the update methods send through this instance's transport manager.
        this.calteVia = CalteVia.instance;

    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public String getAvatarUrl()
    {
        return this.avatarUrl;
    }

    public String getAvatarUploadUrl()
    {
        return this.avatarUploadUrl;
    }

    public void setAvatarUploadUrl(String avatarUploadUrl)
    {
        this.avatarUploadUrl = avatarUploadUrl;
    }

    public String getId()
    {
        return this.id;
    }

    protected void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    protected void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    protected void setProfileUrl(String profileUrl)
    {
        this.profileUrl = profileUrl;
    }

    /**
     * Sends only display_name and id; the local displayName stays unchanged until setDisplayName
     * is called.
     */
    protected void updateDisplayNameOnServer(String newDisplayName, CalteVia.UserUpdateListener callback)
    {
        HashMap data = new HashMap();
        data.put("t", "users.update");
        HashMap d = new HashMap();
        d.put("display_name", newDisplayName);
        d.put("id", this.id);
        data.put("d", d);
        // TransportManager.send takes the callback out of the map and keeps it under the request
        // number instead of serialising it.
        data.put("l", callback);
        this.calteVia.transportManager.send(data);
    }


    protected void updateAvatarUrlOnServer(String newAvatarUrl, CalteVia.UserUpdateListener callback)
    {
        HashMap data = new HashMap();
        data.put("t", "users.update");
        HashMap d = new HashMap();
        d.put("avatar_url", newAvatarUrl);
        d.put("id", this.id);
        data.put("d", d);
        data.put("l", callback);
        this.calteVia.transportManager.send(data);
    }

    protected void updateProfileUrlOnServer(String newProfileUrl, CalteVia.UserUpdateListener callback)
    {
        HashMap data = new HashMap();
        data.put("t", "users.update");
        HashMap d = new HashMap();
        d.put("profile_url", newProfileUrl);
        d.put("id", this.id);
        data.put("d", d);
        data.put("l", callback);
        this.calteVia.transportManager.send(data);
    }

    /**
     * The metadata map is sent whole as given, and the local metadata field is not updated.
     */
    protected void updateUserMetadata(Map metadata, CalteVia.UserUpdateListener callback) {
        HashMap data = new HashMap();
        data.put("t", "users.update");
        HashMap d = new HashMap();
        d.put("id", this.id);
        d.put("metadata", metadata);
        data.put("d", d);
        data.put("l", callback);
        this.calteVia.transportManager.send(data);
    }

    protected void updatePushTokenOnServer(String pushToken, CalteVia.UserPushTokenUpdateListener callback)
    {
        HashMap data = new HashMap();
        data.put("t", "users.push_token_update");
        HashMap d = new HashMap();
        // The token type is fixed, so every token sent is labelled FCM.
        d.put("push_token_type", "FCM");
        d.put("push_token", pushToken);
        d.put("id", this.id);
        data.put("d", d);
        data.put("l", callback);
        this.calteVia.transportManager.send(data);
    }

    public boolean isOnline() {
        // The constructor can leave isOnline null, which reads as offline here.
        return isOnline == null ? false : isOnline;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public Map getMetadata() {
        return metadata;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public interface OnGetUserListener {
        void onGetuser(User user, CalteViaException exception);
    }

}
