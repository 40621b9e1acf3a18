/*
 * Reads a like reply. isLiked under "data" is a primitive boolean, so it stays false when the
 * "is_liked" key is absent.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANLikeResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("is_liked")
        var isLiked = false
    }

}
