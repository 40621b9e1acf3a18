/*
 * Models the OTP reply: Gson reads "data" into OtpResponse and its "otp" value, kept as a string.
 */
package com.galronix.anaalaan.api.response.otpresponse

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANOTPResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: OtpResponse? = null

    inner class OtpResponse  {
        @SerializedName("otp")
        @Expose
        var otp: String? = null
    }
}
