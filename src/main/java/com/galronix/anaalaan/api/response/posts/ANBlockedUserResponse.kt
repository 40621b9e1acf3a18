/*
 * Parses a blocked-user reply. Gson maps the JSON "data" object into Data, and its "blocked_user"
 * array becomes a list of user records. Either level may be null.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANBlockedUserResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("blocked_user")
        var blockedUser: List<ANUserData>? = null
    }
}
