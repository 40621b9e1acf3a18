/*
 * Holds one product category as Gson reads it from JSON: an id and a display name, both nullable
 * strings.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A shop product category.
 */
class ANCatNameData : Serializable {
    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null
}
