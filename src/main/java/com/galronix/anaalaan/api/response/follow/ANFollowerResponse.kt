/*
 * Models the follow reply: Gson reads "data" into Data, whose two user lists come from the
 * "follower" and "following" keys.
 */
package com.galronix.anaalaan.api.response.follow

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANFollowerResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    var data : Data? = null

    inner class Data{
        /**
         * Each list is null, not empty, when its key is missing from the JSON.
         */
        @SerializedName("follower")
        @Expose
        var follower : List<ANUserData>? = null

        @SerializedName("following")
        @Expose
        var following : List<ANUserData>? = null

    }
}
