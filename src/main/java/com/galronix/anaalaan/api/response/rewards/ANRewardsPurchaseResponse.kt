/*
 * Maps the result of a reward purchase: "data" carries a coupon string and the user's points as an
 * Int.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardsPurchaseResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANRedeemData? = null

    inner class ANRedeemData {


        @SerializedName("coupon")
        @Expose
        var coupon: String? = null


        /**
         * Nullable Int, so a JSON null replaces the 0 default.
         */
        @SerializedName("user_points")
        @Expose
        var userPoints: Int? = 0

    }
}
