/*
 * Reads one comment from "data"."comments". The key is plural, but the value is a single ANComment
 * object, not an array as in ANCommentResponse.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANComment
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANSingleCommentItemResponse : ANBaseResponse() {

  @Expose
  @SerializedName("data")
  var data: Data? = null

  inner class Data {

    @Expose
    @SerializedName("comments")
    var comments: ANComment? = null
  }
}
