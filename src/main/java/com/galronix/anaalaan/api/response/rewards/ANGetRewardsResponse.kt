/*
 * Maps the rewards listing: the "data" object holds the reward entries and a list of hashtags.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetRewardsResponse : ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        @SerializedName("rewards")
        @Expose
        var rewards: List<ANRewardsData>? = null

        /**
         * Both lists stay null, not empty, when their keys are missing, so callers check for null
         * before iterating.
         */
        @SerializedName("hashtags")
        @Expose
        var hashtags: ArrayList<HashTags>? = null


    }
}
