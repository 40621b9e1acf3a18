/*
 * Request body with one search string, the same shape as ANSearchRequest but in the rewards
 * package.
 */
package com.galronix.anaalaan.api.request.rewards

import com.galronix.anaalaan.api.request.ANBaseRequest
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANGetBookmarkRewardsRequest : ANBaseRequest() {
    @Expose
    @SerializedName("search")
    var search: String? = null
}
