/*
 * Gson model for a user's notification settings, with one flag for each kind of event: follows,
 * likes, replies, rewards, posts and discussions.
 */
package com.galronix.anaalaan.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANPrivacyNotificationsResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: PrivacyNotificationsData? = null

    /**
     * Every flag is a nullable Boolean, so a reader should handle null apart from true and false.
     */
    inner class PrivacyNotificationsData {

        @SerializedName("follow_anyone")
        @Expose
        var followAnyone: Boolean? = false

        @SerializedName("like")
        @Expose
        var like: Boolean? = false

        @SerializedName("reply")
        @Expose
        var reply: Boolean? = false

        @SerializedName("reward")
        @Expose
        var reward: Boolean? = false

        @SerializedName("post")
        @Expose
        var post: Boolean? = false

        @SerializedName("discussion")
        @Expose
        var discussion: Boolean? = false
    }
}
