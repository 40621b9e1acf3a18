/*
 * Displays leaderboard entries in a RecyclerView, where every row is inflated from one layout that
 * holds both a pinned variant and a normal variant, and binding shows one and hides the other.
 * Entries are copied into an internal list when the adapter is built, and more can be appended
 * later with addData, which notifies only the inserted range. Tapping a row whose entry has a
 * non-empty username passes that entry to the OnClickItem registered through setOnClickItem, so
 * the listener must be set before any such row is clicked.
 */
package com.galronix.anaalaan.adapter.leaderboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.response.leaderboard.ANLeaderBoardResponse
import com.galronix.anaalaan.utils.loadImage

/**
 * A null list yields an empty adapter. A non-null list is copied element by element, so later
 * changes to the caller's list do not reach this adapter.
 */
class ANLeaderBoardListAdapter(val context: Context, private val isWeekly: Boolean, leaderBoardData: ArrayList<ANLeaderBoardResponse.LeaderBoardData>?) : RecyclerView.Adapter<ChatsViewHolder>() {
    /**
     * Adapter positions map directly to indices in this list.
     */
    private val allArray = ArrayList<ANLeaderBoardResponse.LeaderBoardData>()
    private var isList = false
    private var onClickItem: OnClickItem? = null
    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    init {
        if (leaderBoardData != null) {
            allArray.addAll(leaderBoardData)
        }
    }

    override fun getItemCount(): Int {
        return allArray.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.leaderboard_lists_adapter, parent, false)
        return ChatsViewHolder(view)
    }

    /**
     * Each branch sets every view of its own variant because holders are recycled, and a holder
     * may last have shown the other variant. For example, on the overall board positions 0 to 2
     * are pinned and position 3 is normal, while on the weekly board every row is normal.
     */
    override fun onBindViewHolder(holder: ChatsViewHolder, position: Int) {
        val leaderBoardData = allArray[position]
        // The top three entries of the overall board use the pinned layout
        if (position < 3 && !isWeekly) {
            holder.leaderBoardItemLayout.visibility = View.GONE
            holder.pinnedLayout.visibility = View.VISIBLE
            holder.rankPinned.text = leaderBoardData.rank.toString()
            if (leaderBoardData.profile_image != null) {
                holder.userProfileImagePinned.loadImage(leaderBoardData.profile_image)
            } else {
                holder.userProfileImagePinned.setImageResource(R.drawable.placeholder)
            }
            // A null or empty username shows nick_name instead. It also installs an empty
            // listener, which replaces any click handler left over from a recycled row.
            if (!leaderBoardData.username.isNullOrEmpty()) {
                holder.userNamePinned.text = leaderBoardData.username
                holder.pinnedCellBg.setOnClickListener { onClickItem!!.userImageClick(leaderBoardData) }
            } else {
                holder.userNamePinned.text = leaderBoardData.nick_name
                holder.pinnedCellBg.setOnClickListener { }
            }
            holder.pointsPinned.text = leaderBoardData.points
            // isHigherTier takes priority over tire.
            if (leaderBoardData.isHigherTier || leaderBoardData.tire == 3) {
                holder.leaderBoardRankIconPinned.setImageResource(R.drawable.user_tier_three)
            } else {
                // Any tire value other than 1, 2 or 3 sets no icon, so the image view keeps
                // whatever it showed before.
                if (leaderBoardData.tire == 1) {
                    holder.leaderBoardRankIconPinned.setImageResource(R.drawable.user_tier_one)
                } else if (leaderBoardData.tire == 2) {
                    holder.leaderBoardRankIconPinned.setImageResource(R.drawable.user_tier_two)
                }
            }
        } else {
            // This variant is used for every row of the weekly board and for the fourth row onward
            // of the overall board.
            holder.leaderBoardItemLayout.visibility = View.VISIBLE
            holder.pinnedLayout.visibility = View.GONE
            holder.rank.text = leaderBoardData.rank.toString()
            if (leaderBoardData.profile_image != null) {
                holder.userProfileImage.loadImage(leaderBoardData.profile_image)
            } else {
                holder.userProfileImage.setImageResource(R.drawable.placeholder)
            }
            if (!leaderBoardData.username.isNullOrEmpty()) {
                holder.userName.text = leaderBoardData.username
                holder.normalCellBg.setOnClickListener { onClickItem!!.userImageClick(leaderBoardData) }
            } else {
                holder.userName.text = leaderBoardData.nick_name
                holder.normalCellBg.setOnClickListener { }
            }
            holder.points.text = leaderBoardData.points
            if (leaderBoardData.isHigherTier || leaderBoardData.tire == 3) {
                holder.leaderBoardRankIcon.setImageResource(R.drawable.user_tier_three)
            } else {
                if (leaderBoardData.tire == 1) {
                    holder.leaderBoardRankIcon.setImageResource(R.drawable.user_tier_one)
                } else if (leaderBoardData.tire == 2) {
                    holder.leaderBoardRankIcon.setImageResource(R.drawable.user_tier_two)
                }
            }
        }
    }

    /**
     * The old size is captured before appending so the notified range starts at the previous end.
     * For example, 20 existing entries plus 10 new ones give notifyItemRangeInserted(20, 10),
     * which covers positions 20 to 29.
     */
    fun addData(listItems: ArrayList<ANLeaderBoardResponse.LeaderBoardData>) {
        val size = allArray.size
        allArray.addAll(listItems)
        notifyItemRangeInserted(size, listItems.size)
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }

    /**
     * Returns the adapter's own backing list, not a copy.
     */
    fun getAllData(): ArrayList<ANLeaderBoardResponse.LeaderBoardData> {
        return allArray
    }
}
