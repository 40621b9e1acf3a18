/*
 * Request body with a user reward id, a reward id and an Int count, all null until set.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPurchaseUrlRequest:ANBaseRequest() {

    @Expose
    @SerializedName("user_reward_id")
    var userRewardId :String? = null

    @Expose
    @SerializedName("reward_id")
    var rewardId : String? = null

    /**
     * An Int, so it serializes as a JSON number rather than a string.
     */
    @Expose
    @SerializedName("reward_count")
    var rewardCount: Int? = null
}
