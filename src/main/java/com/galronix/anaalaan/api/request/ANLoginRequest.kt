/*
 * Request body with two nullable strings, sent as platform and platform_user_id, on top of
 * ANBaseRequest's fields.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANLoginRequest : ANBaseRequest() {
    @Expose
    @SerializedName("platform")
    var platform: String? = null

    @Expose
    @SerializedName("platform_user_id")
    var platformUserId: String? = null

}
