/*
 * Holds one comment or reply as Gson fills it from the server's JSON. Besides the text, it carries
 * the author's identity and avatar, reply and like counts, and flags about the viewer and the
 * author. Absent fields keep the defaults set here.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A comment on a post or discussion, or a reply to one. time is "yyyy-MM-dd HH:mm:ss" UTC.
 */
class ANComment : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("nick_name")
    @Expose
    var nickName: String? = null

    @SerializedName("comment")
    @Expose
    var comment: String? = null

    /**
     * Non-null with a default of 0, so a missing field reads as zero.
     */
    @SerializedName("comment_count")
    @Expose
    var commentCount: Long = 0

    /**
     * Nullable, unlike commentCount, so a JSON null gives null here rather than 0, and readers
     * must handle both.
     */
    @SerializedName("like_count")
    @Expose
    var likeCount: Long? = 0

    @SerializedName("profile_image")
    @Expose
    var profileImage: String? = null

    @SerializedName("is_liked")
    @Expose
    var isLiked: Boolean = false

    @SerializedName("is_replied")
    @Expose
    var isReplied: Boolean = false

    @SerializedName("is_admin_user")
    @Expose
    var isAdminUser: Boolean = false

    @SerializedName("time")
    @Expose
    var time: String? = null
}
