/*
 * Gson model for a points-details reply: data wraps my_points, which holds the user's points,
 * rank, tier, names, profile image, referral code and admin flag. Callers read down data and then
 * myPoints, checking each level for null, since any key may be missing from the reply.
 */
package com.galronix.anaalaan.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANMyPointDetailsResponse : ANBaseResponse() {

    /**
     * Other code in the module can read this, but the private setter leaves Gson, which writes
     * fields by reflection, as the only thing that fills it.
     */
    @Expose
    @SerializedName("data")
    internal var data: MyPointsData? = null
        private set

    inner class MyPointsData : Serializable {
        @SerializedName("my_points")
        @Expose
        var myPoints: MyPoints? = null
    }

    inner class MyPoints : Serializable {

        @Expose
        @SerializedName("points")
        var points: Int? = null

        @Expose
        @SerializedName("higher_tier")
        var isHigherTier = false

        @Expose
        @SerializedName("nick_name")
        var nick_name: String? = null

        @Expose
        @SerializedName("username")
        var username: String? = null

        /**
         * The serialized name must match the server key exactly, so tire is kept as spelled.
         */
        @Expose
        @SerializedName("tire")
        var tire: Int? = null

        @Expose
        @SerializedName("is_admin_user")
        var isAdminUser: Boolean? = null

        @Expose
        @SerializedName("rank")
        var rank: Int? = null

        @Expose
        @SerializedName("profile_image")
        var profileImage: String? = null

        @Expose
        @SerializedName("referral_code")
        var referralCode: String? = null

        @Expose
        @SerializedName("id")
        var id: String? = null

        @SerializedName("referrer_points")
        @Expose
        var referrerPoints: Int? = null
    }
}
