/*
 * Maps the details of a purchased reward: "data" nests the reward record, share and review point
 * values, and a list of ticket entries. Data, Points and Ticket are each marked Serializable.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANGetRewardsPurchasedDetailsResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data : Serializable {
        @SerializedName("reward")
        @Expose
        var rewards: ANRewardsData? = null

        @SerializedName("points")
        @Expose
        var point: Points? = null

        @SerializedName("ticket")
        @Expose
        var ticket: List<Ticket>? = null

    }

    /**
     * Each point value is a string that callers parse before use; the key "twitter_share_points"
     * fills twitteSharePoints as spelled here.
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
     * Each array element is an object that wraps one ticket string, so the JSON must hold objects,
     * not bare strings.
     */
    inner class Ticket :Serializable{

        @SerializedName("ticket")
        @Expose
        var ticket:String? = null
    }
}
