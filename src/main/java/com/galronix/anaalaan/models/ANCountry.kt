package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A country: nationality, residence or dial code choice. flag is an image URL.
 */
class ANCountry : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("dial_code")
    @Expose
    var dial_code: String? = null

    @SerializedName("flag")
    @Expose
    var flag: String? = null
}
