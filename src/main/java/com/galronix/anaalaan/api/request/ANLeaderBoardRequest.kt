package com.galronix.anaalaan.api.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * type is "weekly", "monthly" or "all_time"; last_rank is the last rank already shown.
 */
class ANLeaderBoardRequest : ANBaseRequest() {
    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("last_rank")
    var lastRank: Int = 0
}
