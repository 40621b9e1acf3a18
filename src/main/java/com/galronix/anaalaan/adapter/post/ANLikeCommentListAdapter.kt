/*
 * Shows a RecyclerView list of users, each row with username, nickname, avatar and a follow
 * button. Rows are bound from the shared userList, and taps on the avatar, detail area or follow
 * button go to an OnUserClick listener. That listener must be set through userClick() before any
 * tap, because every handler dereferences it with !!. setFollowOrUnFollow and addData change the
 * same list in place and notify only the rows they touch.
 */
package com.galronix.anaalaan.adapter.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import kotlinx.android.synthetic.main.followers_lists_adapter.view.*

class ANLikeCommentListAdapter(val context: Context, private val userList: ArrayList<ANUserData>) :
        RecyclerView.Adapter<ANLikeCommentListAdapter.FollowersViewHolder>() {

    private var userClick: OnUserClick? = null
    private var isList: Boolean = false

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ANLikeCommentListAdapter.FollowersViewHolder {
        return FollowersViewHolder(LayoutInflater.from(context).inflate(R.layout.followers_lists_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ANLikeCommentListAdapter.FollowersViewHolder, position: Int) {
        holder.setData(userList[holder.adapterPosition])
    }

    inner class FollowersViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun setData(userData: ANUserData) {
            ANUtils.setValueToView(view.userName, userData.username)
            ANUtils.setValueToView(view.userNameTier, userData.nickName.toString())

            val profile_user = view.user_profile
            profile_user.loadImage(userData.profileImage)
            // No follow button for the signed-in user's own entry
            if (ANPreference.getUserId(context).equals(userData.id, true)) {
                // INVISIBLE rather than GONE keeps the button's space, so row layout stays the
                // same for the user's own entry.
                view.followAdd.visibility = View.INVISIBLE
            } else {
                view.followAdd.visibility = View.VISIBLE
                // The icon is set in both branches because rows are recycled, and a reused view
                // would otherwise keep the previous user's icon.
                if (userData.isFollowing) view.followAdd.setImageResource(R.drawable.follow_icon_red_small)
                else view.followAdd.setImageResource(R.drawable.follow_add_icon)

                view.followAdd.setOnClickListener {
                    // Only the icon switches to the following state here; isFollowing stays
                    // unchanged until setFollowOrUnFollow updates it.
                    if (!userData.isFollowing) view.followAdd.setImageResource(R.drawable.follow_icon_red_small)
                    userClick!!.userFollow(view, userData)
                }
            }

            view.user_profile.setOnClickListener {
                userClick!!.userClick(userData)
            }

            view.userDetailLayout.setOnClickListener {
                userClick!!.userClick(userData)
            }
        }
    }

    fun userClick(userClick: OnUserClick) {
        this.userClick = userClick
    }

    interface OnUserClick {
        fun userClick(userData: ANUserData)
        fun userFollow(view: View, userData: ANUserData)
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }

    fun setFollowOrUnFollow(userId: String, isFollowing: Boolean) {
        // Ids are compared ignoring case, and every matching entry is updated and rebound, not
        // just the first.
        userList.forEachIndexed { index, any ->
            if(userId.equals(any.id, true)) {
                any.isFollowing = isFollowing
                userList[index] = any
                notifyItemChanged(index)
            }
        }
    }

    fun addData (userList: ArrayList<ANUserData>) {
        val size = this.userList.size
        this.userList.addAll(userList)
        // The old size is read before addAll, so with 10 rows and 5 added, positions 10 to 14 are
        // reported as inserted.
        notifyItemRangeInserted(size, userList.size)
    }
}
