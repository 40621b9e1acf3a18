package com.galronix.anaalaan.api

import com.google.gson.annotations.SerializedName

/**
 * The Graph API "me" reply; only the user's id is used.
 */
class FacebookResponse {
    @SerializedName("id")
    val id: String? = null
}
