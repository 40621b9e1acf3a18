/*
 * Gson reads a search reply's "data" object into the inner Data class, whose "users" array becomes
 * a list of ANUserData. Either level stays null when its key is absent.
 */
package com.galronix.anaalaan.api.response.user

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANUserSearchResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {

        @SerializedName("users")
        @Expose
        var users: List<ANUserData>? = null

    }
}
