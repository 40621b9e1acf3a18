/*
 * One user review: the reviewing user, the comment text and a nullable Int rating that stays null
 * when the JSON has no rating key.
 */
package com.galronix.anaalaan.models.rewards

import com.galronix.anaalaan.models.ANUserData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANReview : Serializable {

    @SerializedName("user")
    @Expose
    var user: ANUserData? = null

    @SerializedName("comment")
    @Expose
    var comment: String? = null

    @SerializedName("rating")
    @Expose
    var rating: Int? = null

}
