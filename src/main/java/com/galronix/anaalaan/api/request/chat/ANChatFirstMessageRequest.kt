/*
 * Request body adding one nullable string, sent under following_user, to the fields of
 * ANBaseRequest.
 */
package com.galronix.anaalaan.api.request.chat

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANChatFirstMessageRequest : ANBaseRequest() {

    @Expose
    @SerializedName("following_user")
    var followingUser: String? = null
}
