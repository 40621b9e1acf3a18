/*
 * Request body adding one search string, sent as search, to ANBaseRequest.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANSearchRequest :ANBaseRequest() {
    @Expose
    @SerializedName("search")
    var search: String? = null
}
