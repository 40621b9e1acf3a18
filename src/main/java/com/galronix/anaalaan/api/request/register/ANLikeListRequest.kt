package com.galronix.anaalaan.api.request.register

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The post, discussion or comment whose likers are listed; the endpoint says which.
 */
class ANLikeListRequest : ANBaseRequest() {
    @Expose
    @SerializedName("id")
    var id: String? = null
}
