/*
 * Request body of six nullable Int settings, each sent under its own key and starting at 0 rather
 * than null.
 */
package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANPrivacyNotificationsRequest : ANBaseRequest() {

    @Expose
    @SerializedName("like")
    var like: Int? = 0

    @Expose
    @SerializedName("reply")
    var reply : Int? = 0

    @Expose
    @SerializedName("reward")
    var reward : Int? = 0

    @Expose
    @SerializedName("post")
    var post : Int? = 0

    @Expose
    @SerializedName("discussion")
    var discussion : Int? = 0

    /**
     * The Kotlin name differs from its JSON key follow_anyone.
     */
    @Expose
    @SerializedName("follow_anyone")
    var followAnyone : Int? = 0

}
