/*
 * Parses a social media feed reply. The "posts" array under "data" becomes a list of
 * ANSocialMediaData. Both levels are nullable, so check each one.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANSocialMediaData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANSocialMediaPostResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("posts")
        var posts: List<ANSocialMediaData>? = null
    }
}
