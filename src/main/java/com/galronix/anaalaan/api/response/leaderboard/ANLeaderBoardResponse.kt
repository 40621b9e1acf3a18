/*
 * Models the leaderboard reply: Gson maps "data" into Data, which holds the "my_leaderboard" row,
 * the ranked rows under "user_leaderboard" and "last_rank"; each row is a LeaderBoardData.
 */
package com.galronix.anaalaan.api.response.leaderboard

import com.galronix.anaalaan.api.response.ANBaseResponse
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ANLeaderBoardResponse : ANBaseResponse() {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    inner class Data {
        @SerializedName("last_rank")
        @Expose
        var lastRank: Int? = null

        @SerializedName("my_leaderboard")
        @Expose
        var myLeaderboard: LeaderBoardData? = null

        @SerializedName("user_leaderboard")
        @Expose
        var userLeaderBoard: ArrayList<LeaderBoardData>? = null
    }

    inner class LeaderBoardData : Serializable{
        @SerializedName("id")
        @Expose
        var id: String? = null

        /**
         * A primitive boolean, so it reads false when the key is missing rather than null.
         */
        @SerializedName("is_admin_user")
        @Expose
        var isAdminUser: Boolean = false

        @SerializedName("nick_name")
        @Expose
        var nick_name: String? = null

        /**
         * Points arrive as a string, not a number, so parse before doing arithmetic.
         */
        @SerializedName("points")
        @Expose
        var points: String? = null

        @SerializedName("profile_image")
        @Expose
        var profile_image: String? = null

        @SerializedName("rank")
        @Expose
        var rank: Int? = null

        /**
         * The key is spelled "tire"; the SerializedName value must match the server key, whatever
         * the property is named.
         */
        @SerializedName("tire")
        @Expose
        var tire: Int? = null

        @SerializedName("higher_tier")
        @Expose
        var isHigherTier: Boolean = false

        @SerializedName("username")
        @Expose
        var username: String? = null
    }

}
