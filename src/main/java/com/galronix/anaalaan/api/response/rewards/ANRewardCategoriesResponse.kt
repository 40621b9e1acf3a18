/*
 * Gson model of the reward categories reply: the base response fields plus a data object holding a
 * list of categories, each one an id and a name.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardCategoriesResponse : ANBaseResponse() {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {
        @SerializedName("categories")
        @Expose
        var categories: List<RewardCategories>? = null
    }

    inner class RewardCategories {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
