/*
 * Maps a purchase URL reply: "data" gives a url and an order reference, both strings.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPurchaseUrlResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        @SerializedName("url")
        @Expose
        var url: String? = null

        /**
         * The key is the camel-case "orderRef", so the server name must match it exactly.
         */
        @SerializedName("orderRef")
        @Expose
        var orderRef: String? = null

    }
}
