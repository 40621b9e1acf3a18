/*
 * Maps the full detail view of a reward: "data" combines the user's own review, a list of reviews,
 * share and review point values, ticket entries and the reward record. Data, Points and Ticket are
 * marked Serializable. Points and Ticket have the same shape and keys as those in
 * ANGetRewardsPurchasedDetailsResponse but are separate types, so values cannot be passed between
 * the two.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANRewardsDetailsResponse : ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data : Serializable {

        @SerializedName("myReview")
        @Expose
        var myReview: ANReview? = null

        /**
         * myReview and reviews come from separate keys and are filled independently of each other.
         */
        @SerializedName("reviews")
        @Expose
        var reviewDataList: List<ANReview>? = null

        @SerializedName("points")
        @Expose
        var reviewPointsData: Points? = null

        @SerializedName("ticket")
        @Expose
        var ticket: List<Ticket>? = null

        @SerializedName("rewardDetails")
        @Expose
        var rewardDetails: ANRewardsData? = null

    }

    /**
     * All three point values are strings; the JSON key "twitter_share_points" fills
     * twitteSharePoints.
     */
    inner class Points : Serializable {

        @SerializedName("fb_share_points")
        @Expose
        var fbSharePoints: String? = null

        @SerializedName("twitter_share_points")
        @Expose
        var twitteSharePoints: String? = null

        @SerializedName("review_points")
        @Expose
        var reviewPoints: String? = null
    }

    /**
     * Ticket entries are objects holding a "ticket" string, not bare strings.
     */
    inner class Ticket : Serializable {

        @SerializedName("ticket")
        @Expose
        var ticket: String? = null
    }
}
