/*
 * Holds direct references to every view in one leaderboard row, looked up by id once when the
 * holder is created, so binding does not search the view tree again. The row has two parallel
 * variants, a normal item layout and a pinned layout. Each has its own rank, profile image, name,
 * points, tier icon and clickable background, and the adapter fills one set and hides the other.
 */
package com.galronix.anaalaan.adapter.leaderboard

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANDubaiBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ChatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This and leaderBoardItemLayout are typed as plain View because only their visibility is
     * toggled.
     */
    val pinnedLayout: View
    val rankPinned: ANDubaiBoldTextView
    val userProfileImage: CircularImageView
    /**
     * These background layouts receive the row's click listener, so a click on anywhere within
     * them counts as a tap.
     */
    val normalCellBg: LinearLayout
    val userProfileImagePinned: CircularImageView
    val pinnedCellBg: LinearLayout
    val userName: ANHelveticaNeueTextView
    var userNamePinned: ANHelveticaNeueBoldTextView
    val leaderBoardRankIcon: ImageView
    val leaderBoardRankIconPinned: ImageView
    val points: ANHelveticaNeueTextView
    val pointsPinned: ANDubaiBoldTextView
    val leaderBoardItemLayout: View
    val rank: ANHelveticaNeueTextView

    init {
        leaderBoardItemLayout = view.findViewById(R.id.leader_board_list_item_layout)
        pinnedLayout = view.findViewById(R.id.pinned_layout)
        rank = view.findViewById(R.id.rank)
        rankPinned = view.findViewById(R.id.rank_pinned)
        userProfileImage = view.findViewById(R.id.user_profile_image)
        normalCellBg = view.findViewById(R.id.normal_cell_bg)
        userProfileImagePinned = view.findViewById(R.id.user_profile_image_pinned)
        pinnedCellBg = view.findViewById(R.id.pinned_cell_bg)
        userName = view.findViewById(R.id.user_name)
        userNamePinned = view.findViewById(R.id.user_name_pinned)
        leaderBoardRankIcon = view.findViewById(R.id.leaderboard_rank_icon)
        leaderBoardRankIconPinned = view.findViewById(R.id.leaderboard_rank_icon_pinned)
        points = view.findViewById(R.id.points)
        pointsPinned = view.findViewById(R.id.points_pinned)
    }
}
