/*
 * Gson maps the JSON "data" object of a user profile reply onto an ANUserData, on top of the
 * fields inherited from ANBaseResponse.
 */
package com.galronix.anaalaan.api.response.user

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANUserProfileResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANUserData? = null

}
