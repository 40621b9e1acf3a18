/*
 * Maps an image update reply; the "profile_image" key inside "data" fills image, the only field,
 * which stays null if the server omits it.
 */
package com.galronix.anaalaan.api.response.register

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANUpdateImageResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: UpdateImage? = null

    inner class UpdateImage {

        @SerializedName("profile_image")
        @Expose
        var image: String? = null
    }


}
