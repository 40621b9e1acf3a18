/*
 * Request body carrying an OTP as a String, sent under the key otp.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANOtpVerificatinRequest : ANBaseRequest() {
    @Expose
    @SerializedName("otp")
    var otp: String? = null
}
