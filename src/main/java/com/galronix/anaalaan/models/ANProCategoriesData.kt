/*
 * Reads a JSON object keyed by the strings "1" and "2" into two category-name entries, and ignores
 * any other key.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ANProCategoriesData : Serializable {

    @SerializedName("1")
    var anCatNameData: ANCatNameData? = null

    @SerializedName("2")
    var anCatNameData1: ANCatNameData? = null
}
