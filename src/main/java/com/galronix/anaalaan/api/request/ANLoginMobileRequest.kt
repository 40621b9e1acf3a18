/*
 * Request body with a dial code and mobile number, the same two fields ANLoginMobileOtpRequest has
 * without the OTP.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANLoginMobileRequest:ANBaseRequest() {
    @Expose
    @SerializedName("dial_code")
    var dial_code: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null
}
