/*
 * Request body pairing a merchant PIN string with a reward id; the PIN property keeps the
 * snake_case name of its JSON key.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardClimeRequest:ANBaseRequest() {

    @Expose
    @SerializedName("merchant_pin")
    var merchant_pin : String? = null

    @Expose
    @SerializedName("reward_id")
    var rewardId: String? = null
}
