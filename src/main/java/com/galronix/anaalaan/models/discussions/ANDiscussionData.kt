/*
 * Holds one discussion item as Gson reads it from JSON, with each property bound to the snake_case
 * key in its @SerializedName. Keys missing from the JSON keep the initial values below. Java
 * serialization of the whole object succeeds only if Medias and HashTags are serializable too.
 */
package com.galronix.anaalaan.models.discussions

import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.Medias
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANDiscussionData : Serializable {

    @SerializedName("discussion_id")
    @Expose
    var discussionId: String? = null

    @SerializedName("source_url")
    @Expose
    var source_url: String? = null

    @SerializedName("main_image")
    @Expose
    var mainImage: String? = null

    @SerializedName("medias")
    @Expose
    var medias: List<Medias>? = null

    /**
     * The counters are non-null Long values that start at 0. Gson skips an explicit JSON null for
     * a primitive field, so such a count stays 0 instead of failing.
     */
    @SerializedName("like_count")
    @Expose
    var likeCount = 0L

    @SerializedName("comment_count")
    @Expose
    var commentCount = 0L

    @SerializedName("shares_count")
    @Expose
    var sharesCount = 0L

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("is_commented")
    @Expose
    var isCommented: Boolean = false

    @SerializedName("is_liked")
    @Expose
    var isLiked: Boolean = false

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("discussion_date")
    @Expose
    var discussionDate: String? = null

    @SerializedName("hashtags")
    @Expose
    var hashtags: ArrayList<HashTags>? = null

    @SerializedName("discussion_time")
    @Expose
    var discussionTime: String? = null

    @SerializedName("share_link")
    @Expose
    var shareLink: String? = null

}
