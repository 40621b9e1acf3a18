/*
 * Maps a purchase validity check from the "valid_purchase" flag inside "data".
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardPurchaseValidResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        /**
         * Declared nullable, so a JSON null leaves it null despite the false default; callers
         * compare with == true.
         */
        @SerializedName("valid_purchase")
        @Expose
        var validPurchase: Boolean? = false

    }
}
