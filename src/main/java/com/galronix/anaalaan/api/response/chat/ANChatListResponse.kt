/*
 * Gson model for a chat list reply, read from the chat key into chatListData as ANUserData entries
 * under data.
 */
package com.galronix.anaalaan.api.response.chat

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANChatListResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data : Serializable {

        /**
         * Null when the reply has no chat key.
         */
        @SerializedName("chat")
        @Expose
        var chatListData: List<ANUserData>? = null
    }
}
