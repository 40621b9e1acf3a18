/*
 * Gson reads a version check reply's "data" object into ANVersionData, where "available" carries a
 * nullable flag that starts as false before parsing.
 */
package com.galronix.anaalaan.api.response.versioncheck

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANVersionCheckResponse : ANBaseResponse() {

    inner class ANVersionData {

        @SerializedName("available")
        @Expose
        var available: Boolean? = false

    }

    @SerializedName("data")
    @Expose
    var data: ANVersionData? = null

}
