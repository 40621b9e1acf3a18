/*
 * Gson model for a mobile login reply, whose data object carries an otp string.
 */
package com.galronix.anaalaan.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANLoginMobileResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: OtpResponse? = null

    /**
     * Either level may be null if the reply leaves it out, so readers null-check both.
     */
    inner class OtpResponse : Serializable {
        @SerializedName("otp")
        @Expose
        var otp: String? = null
    }
}
