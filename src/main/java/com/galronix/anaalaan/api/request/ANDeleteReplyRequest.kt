/*
 * Request body naming one reply by id, added to the fields ANBaseRequest carries.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANDeleteReplyRequest : ANBaseRequest() {

    @Expose
    @SerializedName("reply_id")
    var replyId: String? = null

}
