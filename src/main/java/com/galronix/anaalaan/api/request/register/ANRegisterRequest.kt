/*
 * One body serves both registration and profile updates. It holds identity and contact fields,
 * profile choices sent as ids, the device push binding and the social platform link. The user name
 * goes through the inherited setUserName. nationalityId, residenceId and migrated are primitives
 * defaulting to 0, 0 and false, so they are always written even when unset. Every nullable field
 * is left out until it is assigned.
 */
package com.galronix.anaalaan.api.request.register

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Registration and profile update. The user name is the base class's "username"; birthday is
 * "yyyy-MM-dd".
 */
class ANRegisterRequest : ANBaseRequest() {
    @Expose
    @SerializedName("nick_name")
    var nickName: String? = null

    @Expose
    @SerializedName("dial_code")
    var dialCode: String? = null

    @Expose
    @SerializedName("mobile")
    var mobile: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("user_id")
    var userId: String? = null

    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @Expose
    @SerializedName("dob")
    var birthday: String? = null

    @Expose
    @SerializedName("nationality_id")
    var nationalityId: Int = 0

    @Expose
    @SerializedName("residence_id")
    var residenceId: Int = 0

    /**
     * Unlike the Int nationality and residence ids, this id is a String, so it is written as a
     * JSON string.
     */
    @Expose
    @SerializedName("education_id")
    var educationId: String? = null

    @Expose
    @SerializedName("income")
    var monthlyIncome: String? = null

    @Expose
    @SerializedName("device_id")
    var deviceId: String? = null

    @Expose
    @SerializedName("device_type")
    var deviceType: String? = null

    @Expose
    @SerializedName("binding_type")
    var bindingType: String? = null

    /**
     * Set together with platformUserId when the account is tied to a social platform.
     */
    @Expose
    @SerializedName("platform")
    var platform: String? = null

    @Expose
    @SerializedName("platform_user_id")
    var platformUserId: String? = null

    @Expose
    @SerializedName("profile_image")
    var profileImage: String? = null

    @Expose
    @SerializedName("referred_by")
    var referredBy: String? = null

    @Expose
    @SerializedName("is_migrated")
    var migrated: Boolean = false
}
