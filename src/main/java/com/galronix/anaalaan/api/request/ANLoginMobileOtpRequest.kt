/*
 * Request body with a dial code, mobile number and OTP; unlike ANOtpVerificatinRequest, the OTP
 * here is an Int.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANLoginMobileOtpRequest:ANBaseRequest() {
    @Expose
    @SerializedName("dial_code")
    var dial_code: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("otp")
    var otp: Int? = null
}
