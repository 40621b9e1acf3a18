/*
 * Maps a reward bookmark reply whose "bookmarked" flag inside "data" reports the bookmark state,
 * declared false.
 */
package com.galronix.anaalaan.api.response.rewards

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ANRewardBookmarkResponse: ANBaseResponse() {


    @SerializedName("data")
    @Expose
    var data:BookMarkData?=null


    inner class BookMarkData{

        @SerializedName("bookmarked")
        @Expose
        var bookmarked:Boolean = false

    }
}
