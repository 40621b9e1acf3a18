/*
 * Request body sending an Int version number and a platform string.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANVersionCheckRequest:ANBaseRequest() {
    /**
     * The JSON key is app_vesion_number exactly as written.
     */
    @Expose
    @SerializedName("app_vesion_number")
    var appVersionNumber :Int? = null

    @Expose
    @SerializedName("platform")
    var platform : String? = null
}
