/*
 * Models a single-discussion reply: Gson fills data from the "data" JSON object, and its Data
 * holds one ANDiscussionData read from "discussion_data".
 */
package com.galronix.anaalaan.api.response.discussion

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANDiscussionItemResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data : Serializable {
        /**
         * Stays null when the payload has no "discussion_data" key.
         */
        @SerializedName("discussion_data")
        @Expose
        var discussionData: ANDiscussionData? = null



    }
}
