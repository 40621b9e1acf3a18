/*
 * Maps the registration setup payload: the "data" object carries point values for registering, for
 * being a referee and for completing a profile, plus lists of countries and education entries.
 */
package com.galronix.anaalaan.api.response.register

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.models.ANEducation
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRegistrationItemResponse : ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data: RegistrationItemData? = null


    inner class RegistrationItemData {

        /**
         * Point values arrive as strings, so callers must parse them before any arithmetic; each
         * field stays null when its key is absent.
         */
        @SerializedName("register_point")
        @Expose
        var registerPoint: String? = null

        @SerializedName("referee_point")
        @Expose
        var refereePoint: String? = null

        @SerializedName("profile_complete_point")
        @Expose
        var profileCompletePoint: String? = null

        @SerializedName("country")
        @Expose
        var country: List<ANCountry>? = null

        @SerializedName("education")
        @Expose
        var education: List<ANEducation>? = null

    }

}
