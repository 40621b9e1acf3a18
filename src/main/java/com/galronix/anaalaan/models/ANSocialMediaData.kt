/*
 * Holds one user's shared content as read by Gson, with the JSON "id" key landing in userId.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ANSocialMediaData : Serializable {

    @SerializedName("id")
    @Expose
    var userId: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null
    @SerializedName("nick_name")
    @Expose
    var nickName: String? = null
    @SerializedName("profile_image")
    @Expose
    var profileImage: String? = null
    @SerializedName("share_content")
    @Expose
    var shareContent: String? = null
    @SerializedName("time")
    @Expose
    var time: String? = null
    /**
     * Here tire is a Long that defaults to 0, whereas ANUserData declares tire as an Int that
     * defaults to 1.
     */
    @SerializedName("tire")
    @Expose
    var tire: Long = 0

}
