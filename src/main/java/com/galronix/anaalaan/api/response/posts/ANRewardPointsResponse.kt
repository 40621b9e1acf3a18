/*
 * Reports reward totals under "data". rewardCount and userPoints are primitive longs that stay 0
 * when their keys are absent, so a zero can mean a missing key or a real value.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPointsResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("reward_count")
        var rewardCount: Long = 0

        @Expose
        @SerializedName("user_points")
        var userPoints: Long = 0
    }

}
