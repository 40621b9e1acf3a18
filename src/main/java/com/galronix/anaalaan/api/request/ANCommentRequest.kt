/*
 * Request body for a comment call: extends ANBaseRequest with comment text and two ids, all
 * nullable and unset by default.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANCommentRequest : ANBaseRequest() {
    @Expose
    @SerializedName("comment")
    var comment: String? = null

    @Expose
    @SerializedName("comment_id")
    var commentId: String? = null

    @Expose
    @SerializedName("sub_comment_id")
    var subCommentId: String? = null
}
