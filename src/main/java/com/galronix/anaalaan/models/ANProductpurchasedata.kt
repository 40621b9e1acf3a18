/*
 * Holds a message and a status code read by Gson, and statusCode stays null when its key is
 * absent.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.SerializedName

class ANProductpurchasedata {
    @SerializedName("message")
    val message: String? = null
    @SerializedName("statusCode")
    val statusCode: Int? = null
}
