/*
 * Maps the used-rewards history: "used_rewards" fills rewards with ANRewardsData entries and
 * "total_used_point" gives the total.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetUsedRewardsResponse: ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data:Data?=null


    inner class Data{

        @SerializedName("used_rewards")
        @Expose
        var rewards:List<ANRewardsData>?=null

        /**
         * The total arrives as a string and must be parsed before any arithmetic.
         */
        @SerializedName("total_used_point")
        @Expose
        var usedPoints:String?=null

    }


}
