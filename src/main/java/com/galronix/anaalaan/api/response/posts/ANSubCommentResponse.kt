/*
 * Returns a parent comment together with its replies. "data" holds a single "comment" object and a
 * "sub_comment" array. Gson reads both into ANComment, and each can be null on its own.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANComment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANSubCommentResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        @Expose
        @SerializedName("comment")
        var comment: ANComment? = null

        @Expose
        @SerializedName("sub_comment")
        var subComment: List<ANComment>? = null
    }
}
