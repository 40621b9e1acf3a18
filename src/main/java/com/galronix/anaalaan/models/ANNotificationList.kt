package com.galronix.anaalaan.models

import com.galronix.anaalaan.models.notifications.ANAdditionalInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One notification. message_type_id is one of ANConstants.NOTIFICATION_TYPE_*; user_id is the
 * user who caused it, and additional_info names the post, comment or reward it is about.
 */
class ANNotificationList : Serializable {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("body")
    @Expose
    var body: String? = null

    @SerializedName("message_type_id")
    @Expose
    var message_type_id: Int? = null

    @SerializedName("profile_image")
    @Expose
    var profileImage: String? = null

    @SerializedName("user_id")
    @Expose
    var user_id: String? = null

    @SerializedName("additional_info")
    @Expose
    var additionalInfo: ANAdditionalInfo? = null
}
