package com.galronix.anaalaan.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user acted on: followed, blocked, reported or looked up.
 */
public class ANUserRequest extends ANBaseRequest {
    @Expose
    @SerializedName("user_id")
    private String userId;

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }
}
