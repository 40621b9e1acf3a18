/*
 * Maps a review list reply; "reviews" inside "data" fills a read-only list of ANReview entries.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANReview
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardsReviewListResponse: ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANReviewData? = null

    inner class ANReviewData {

        /**
         * Declared val with a null initialiser, so only the parser sets it; other code cannot
         * assign it.
         */
        @SerializedName("reviews")
        @Expose
        val reviews: List<ANReview>? = null

    }
}
