/*
 * Carries a post id and, when a comment is added, its text, along with the inherited page and
 * username. Gson reads the private fields directly, so the getters and setters only serve code.
 */
package com.galronix.anaalaan.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A post, with the comment text when one is added.
 */
public class ANPostRequest extends ANBaseRequest {
    @Expose
    @SerializedName("post_id")
    private String postId;

    @Expose
    @SerializedName("comment")
    private String comment;

    public String getPostId() { return postId; }

    public void setPostId(String postId) { this.postId = postId; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }
}
