package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A review of a reward: the star rating as text ("3.5") and an optional comment.
 */
class ANReviewRewardRequest : ANBaseRequest() {
    @Expose
    @SerializedName("reward_id")
    var reward_id: String? = null

    @Expose
    @SerializedName("rating")
    var rating: String? = null

    @Expose
    @SerializedName("comment")
    var comment: String? = null
}
