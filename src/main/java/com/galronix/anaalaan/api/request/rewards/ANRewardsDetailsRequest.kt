/*
 * Request body with a generic id, a user reward id and an Int ticket count, each nullable and null
 * by default.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardsDetailsRequest : ANBaseRequest() {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("user_reward_id")
    var userRewardId: String? = null

    @Expose
    @SerializedName("ticket_count")
    var ticketCount: Int? = null
}
