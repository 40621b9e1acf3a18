/*
 * Maps a purchase status reply; the only field read from "data" is "paymentRef", a string that
 * stays null when the server leaves it out.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPurchaseStatusResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        @SerializedName("paymentRef")
        @Expose
        var paymentRef: String? = null

    }
}
