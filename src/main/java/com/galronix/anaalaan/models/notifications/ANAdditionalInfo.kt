/*
 * Carries the ids attached to a notification, each kept as a nullable string mapped from a
 * snake_case JSON key, so any id the payload omits reads as null.
 */
package com.galronix.anaalaan.models.notifications

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANAdditionalInfo : Serializable {
    @SerializedName("primary_id")
    @Expose
    var primaryId: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: String? = null

    @SerializedName("user_reward_id")
    @Expose
    var userRewardId: String? = null

    @SerializedName("comment_id")
    @Expose
    var commentId: String? = null

    @SerializedName("reply_id")
    @Expose
    var replyId: String? = null

}
