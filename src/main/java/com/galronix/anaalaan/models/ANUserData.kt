/*
 * Holds a user's profile, token, session and settings as Gson reads them, each field mapped by
 * @SerializedName and marked @Expose. The initializers give a no-arg constructor, so absent keys
 * keep false, 0.0, 1 or null. Because the class is Serializable and no field is transient, a
 * serialized copy also carries apiToken and sessionId.
 */
package com.galronix.anaalaan.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ANUserData : Serializable {
    /**
     * This flag is nullable, unlike most flags here. An absent key gives false, but an explicit
     * JSON null gives null, so readers must handle null separately.
     */
    @SerializedName("is_blocked")
    @Expose
    var is_blocked: Boolean? = false

    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("user_id")
    @Expose
    var userId: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("nick_name")
    @Expose
    var nickName: String? = null
    @SerializedName("profile_image")
    @Expose
    var profileImage: String? = null
    @SerializedName("points")
    @Expose
    var points: Double = 0.0
    @SerializedName("api_token")
    @Expose
    var apiToken: String? = null
    @SerializedName("session_id")
    @Expose
    var sessionId: String? = null
    @SerializedName("is_following")
    @Expose
    var isFollowing: Boolean = false
    @SerializedName("is_admin_user")
    @Expose
    var isAdminUser: Boolean = false
    @SerializedName("higher_tier")
    @Expose
    var higherTier: Boolean = false
    /**
     * Defaults to 1 when the key is absent, not 0 as the other numeric fields here do.
     */
    @SerializedName("tire")
    @Expose
    var tire: Int = 1
    @SerializedName("platform_user_id")
    @Expose
    var platformUserId: String? = null
    @SerializedName("gender")
    @Expose
    var gender: String? = null
    @SerializedName("dob")
    @Expose
    var dob: String? = null
    @SerializedName("instagram_id")
    @Expose
    var instagramId: String? = null
    @SerializedName("faceebook_id")
    @Expose
    var faceebookId: String? = null
    @SerializedName("twitter_id")
    @Expose
    var twitterId: String? = null
    @SerializedName("mobile")
    @Expose
    var mobile: String? = null
    @SerializedName("verified_mobile")
    @Expose
    var verifiedMobile: Boolean = false
    @SerializedName("is_follower")
    @Expose
    var isFollower: Boolean = false
        /**
         * Only this class or Gson's reflection can set isFollower; other code can read it but not
         * assign it.
         */
        private set
    /**
     * country holds a list of ANCountry entries, while selectedCountry and selectedResidence each
     * hold a single one, and residence is a plain string beside them.
     */
    @SerializedName("country")
    @Expose
    var country: List<ANCountry>? = null
    @SerializedName("selected_country")
    @Expose
    var selectedCountry: ANCountry? = null
    @SerializedName("residence")
    @Expose
    var residence: String? = null
    @SerializedName("selected_residence")
    @Expose
    var selectedResidence: ANCountry? = null
    @SerializedName("selected_education")
    @Expose
    var selectedEducation: ANEducation? = null

    /**
     * The JSON key "income" lands in monthlyIncome, kept as a string rather than a number.
     */
    @SerializedName("income")
    @Expose
    var monthlyIncome: String? = null

    @SerializedName("is_employer")
    @Expose
    var is_employer: Boolean = false
    @SerializedName("first_message")
    @Expose
    var firstMessage: Boolean = false
    @SerializedName("is_migrated")
    @Expose
    var isMigrated: Boolean = false
        /**
         * The setter is private as with isFollower, so the value comes only from deserialization
         * or this class.
         */
        private set
    @SerializedName("dial_code")
    @Expose
    var dailCode: String? = null


    /**
     * Nullable like is_blocked, so an explicit JSON null reaches callers as null rather than
     * false.
     */
    @SerializedName("is_username_updated")
    @Expose
    var isUsernameUpdated: Boolean? = false

    @SerializedName("platform")
    @Expose
    var platform : String? = null

}
