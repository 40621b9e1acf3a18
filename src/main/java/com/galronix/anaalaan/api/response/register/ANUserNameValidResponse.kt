/*
 * Maps a user-name check; the "valid" flag inside "data" gives the answer as a non-null Boolean
 * declared false.
 */
package com.galronix.anaalaan.api.response.register

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANUserNameValidResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {
        @SerializedName("valid")
        @Expose
        var valid: Boolean = false
    }
}
