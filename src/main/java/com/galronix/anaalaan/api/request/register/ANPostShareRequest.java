/*
 * Records a post share: the post id, the platform and the shared text, sent with the inherited
 * page and username. The fields have setters but no getters; Gson reads the private fields
 * directly when it serializes.
 */
package com.galronix.anaalaan.api.request.register;

import com.galronix.anaalaan.api.request.ANBaseRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A post shared on "facebook" or "twitter", with the text that was shared.
 */
public class ANPostShareRequest extends ANBaseRequest {
    @Expose
    @SerializedName("post_id")
    private String postId;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("content")
    private String content;

    public void setPostId(String postId) { this.postId = postId; }

    public void setPlatform(String platform) { this.platform = platform; }

    public void setContent(String content) { this.content = content; }
}
