/*
 * Maps a reward share reply: "data" reports the points for the share as a string, the user's total
 * points as an Int and an is_shared flag.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardShareResponse: ANBaseResponse(){

    @SerializedName("data")
    @Expose
    var data: ANRewardShareData?= null

    inner class ANRewardShareData {

        @SerializedName("point")
        @Expose
        var point: String? = null

        /**
         * Unlike point, the total is numeric; both this and isShared are nullable, so a JSON null
         * overrides the 0 and false defaults.
         */
        @SerializedName("user_total_point")
        @Expose
        var userTotalPoint: Int? = 0

        @SerializedName("is_shared")
        @Expose
        var isShared: Boolean? = false


    }

}
