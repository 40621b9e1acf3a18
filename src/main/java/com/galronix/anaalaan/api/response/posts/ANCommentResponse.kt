/*
 * Parses a list of comments nested under "data" and then "comments". Both properties are nullable,
 * so callers must null-check each level before reading the list.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANComment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANCommentResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        @Expose
        @SerializedName("comments")
        var comments: List<ANComment>? = null
    }
}
