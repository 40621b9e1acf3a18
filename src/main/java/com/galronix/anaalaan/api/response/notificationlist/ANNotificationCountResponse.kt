/*
 * Models the notification count reply, where the number sits at "data.notification_count".
 */
package com.galronix.anaalaan.api.response.notificationlist

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANNotificationCountResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    var data: NotificationCountData? = null


    inner class NotificationCountData {
        @SerializedName("notification_count")
        @Expose
        var notificationCount: Int? = 0


    }
}
