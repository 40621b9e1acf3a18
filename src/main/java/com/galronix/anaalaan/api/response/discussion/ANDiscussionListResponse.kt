/*
 * Models a discussion list reply: Gson maps "data" into Data, which carries the discussions under
 * "discussion_data" and the hashtags under "hashtags" side by side.
 */
package com.galronix.anaalaan.api.response.discussion

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANDiscussionListResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data : Serializable {
        @SerializedName("discussion_data")
        @Expose
        var discussionData: List<ANDiscussionData>? = null

        /**
         * Declared as a concrete ArrayList, so the list can be changed in place after parsing.
         */
        @SerializedName("hashtags")
        @Expose
        var hashtags: ArrayList<HashTags>? = null
    }
}
