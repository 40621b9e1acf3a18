/*
 * Maps a reply whose "data" object holds one value, the social registration point read from
 * "social_register_point" as a string; data is null when the key is missing.
 */
package com.galronix.anaalaan.api.response.register

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANSocialMediaLinkResponse:ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data:SocialResponseData?=null

    inner class SocialResponseData{
        @SerializedName("social_register_point")
        @Expose
        var socialRegisterPoint:String?=null
    }

}
