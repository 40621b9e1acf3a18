/*
 * Holds the server's reply after a comment is added, with the created comment read by Gson from
 * the "data" key.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANComment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANAddCommentResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: ANComment? = null
}
