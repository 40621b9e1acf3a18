/*
 * Request body pairing comment text with a discussion id on top of ANBaseRequest; both stay null
 * until assigned.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANDiscussionRequest : ANBaseRequest() {
    @Expose
    @SerializedName("comment")
    var comment: String? = null

    @Expose
    @SerializedName("discussion_id")
    var discussionId: String? = null
}
