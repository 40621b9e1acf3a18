/*
 * Carries a list of user records read from "data"."user". The property is named userList, while
 * @SerializedName keeps the JSON key "user" unchanged.
 */
package com.galronix.anaalaan.api.response.posts

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANLikeUserResponse : ANBaseResponse() {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {

        @Expose
        @SerializedName("user")
        var userList: List<ANUserData>? = null
    }
}
