/*
 * Request body pairing a reward id with a platform string, both nullable and sent as reward_id and
 * platform.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardShareRequest : ANBaseRequest() {
    @Expose
    @SerializedName("reward_id")
    var rewardId: String? = null

    @Expose
    @SerializedName("platform")
    var platform: String? = null
}
