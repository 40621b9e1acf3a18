/*
 * Request body holding three nullable string ids, sent as user_reward_id, reward_id and
 * send_to_user_id, on top of ANBaseRequest.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGiftRewardRequest : ANBaseRequest() {
    @Expose
    @SerializedName("user_reward_id")
    var userRewardId: String? = null

    @Expose
    @SerializedName("reward_id")
    var rewardId: String? = null

    @Expose
    @SerializedName("send_to_user_id")
    var sendToUserId: String? = null
}
