package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A page of rewards of one type (1 voucher, 2 offer, 3 ticket) and category; null means any.
 */
class ANGetRewardsRequest : ANBaseRequest() {
    @Expose
    @SerializedName("reward_type")
    var rewardType: Int? = null

    @Expose
    @SerializedName("category_id")
    var categoryId: Int? = null
}
