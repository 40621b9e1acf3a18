/*
 * Gson model for bookmarked rewards, read from the bookmarked_rewards key into the rewards list
 * under data.
 */
package com.galronix.anaalaan.api.response.bookmark

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetBookmarkedRewardsResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        /**
         * Each entry is an ANRewardsData, and the list is null if that key is absent.
         */
        @Expose
        @SerializedName("bookmarked_rewards")
        var rewards: List<ANRewardsData>? = null
    }
}
