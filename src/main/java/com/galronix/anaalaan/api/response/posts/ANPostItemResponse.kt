/*
 * Wraps one post fetched on its own. A single post object is read from "data"."post_data", whereas
 * ANPostResponse reads an array from that key.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANPostData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANPostItemResponse : ANBaseResponse() {

  @Expose
  @SerializedName("data")
  var data: Data? = null

  inner class Data {

    @Expose
    @SerializedName("post_data")
    var postData: ANPostData? = null
  }

}
