/*
 * Models the notification list reply: Gson reads "data" into ANNotificationData, which carries the
 * entries as ANNotificationList items under "notification_lists".
 */
package com.galronix.anaalaan.api.response.notificationlist

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.models.ANNotificationList
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetNotificationsResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: ANNotificationData? = null

    inner class ANNotificationData {
        /**
         * Null, not empty, when the server omits the key, so callers must check before iterating.
         */
        @SerializedName("notification_lists")
        @Expose
        var notificationLists: ArrayList<ANNotificationList>? = null
    }

}
