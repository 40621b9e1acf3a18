/*
 * Request body with one reward id, sent as reward_id, on top of ANBaseRequest's shared fields.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardBookmarkRequest : ANBaseRequest() {
    @Expose
    @SerializedName("reward_id")
    var rewardId: String? = null
}
