/*
 * The adapter calls this with a row's entry when a row with a username is tapped.
 */
package com.galronix.anaalaan.adapter.leaderboard

import com.galronix.anaalaan.api.response.leaderboard.ANLeaderBoardResponse

interface OnClickItem {
    fun userImageClick(leaderBoardData: ANLeaderBoardResponse.LeaderBoardData)
}
