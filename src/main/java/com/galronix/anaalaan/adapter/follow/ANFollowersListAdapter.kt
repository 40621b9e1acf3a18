/*
 * Shows a list of users with avatar, username, nickname and a follow icon, and hands taps back to
 * a registered OnUserClick listener. The adapter owns a mutable list that addData extends page by
 * page and that setFollowOrUnFollow edits in place. Each change is followed by a matching notify
 * call, so only the affected rows rebind. The listener must be set through userClick before any
 * row is tapped, because every click handler dereferences it with !!.
 */
package com.galronix.anaalaan.adapter.follow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANDubaiBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANFollowersListAdapter(val context: Context, private val followUserList: ArrayList<ANUserData>) : RecyclerView.Adapter<ANFollowersListAdapter.FollowersViewHolder>() {
  private var isList = false
  private var userClick: OnUserClick? = null

  override fun getItemCount(): Int {
    return followUserList.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowersViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.followers_lists_adapter, parent, false)
    return FollowersViewHolder(view)
  }

  override fun onBindViewHolder(holder: FollowersViewHolder, position: Int) {
    holder.setData(followUserList[holder.adapterPosition])
  }

  fun userClick(userClick: OnUserClick) {
    this.userClick = userClick
  }

  fun isList(isList: Boolean) {
    this.isList = isList
  }

  /**
   * Appends a page and notifies only the new range: with 5 rows and 3 incoming, this calls
   * notifyItemRangeInserted(5, 3).
   */
  fun addData(followUserList: ArrayList<ANUserData>) {
    val lastIndex = this.followUserList.size
    this.followUserList.addAll(followUserList)
    notifyItemRangeInserted(lastIndex, followUserList.size)
  }

  /**
   * Compares ids ignoring case and updates every matching row, so duplicate entries for one user
   * all change; each row's icon is redrawn by the rebind that notifyItemChanged triggers.
   */
  fun setFollowOrUnFollow(userId: String, isFollowing: Boolean) {
    followUserList.forEachIndexed { index, followUserData ->
      if (userId.equals(followUserData.id, true)) {
        followUserData.isFollowing = isFollowing
        followUserList[index] = followUserData
        notifyItemChanged(index)
      }
    }
  }

  inner class FollowersViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    fun setData(followUserData: ANUserData) {
      ANUtils.setValueToView(view.findViewById<ANDubaiBoldTextView>(R.id.userName), followUserData.username)
      ANUtils.setValueToView(view.findViewById<ANHelveticaNeueTextView>(R.id.userNameTier), "${followUserData.nickName}")
      view.findViewById<CircularImageView>(R.id.user_profile).loadImage(followUserData.profileImage)

      // The icon is set on both branches because holders are recycled and may still show a
      // previous user's state.
      if (followUserData.isFollowing)
        view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_icon_red_small)
      else
        view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_add_icon)


      view.findViewById<CircularImageView>(R.id.user_profile).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          userClick!!.userClick(followUserData)
        }
      })

      view.findViewById<LinearLayout>(R.id.userDetailLayout).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          userClick!!.userClick(followUserData)
        }
      })

      view.findViewById<ImageView>(R.id.followAdd).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {

          // Only the icon switches to the followed state here; isFollowing itself is not changed,
          // so a later bind restores the old icon unless setFollowOrUnFollow records the new
          // state.
          if (!followUserData.isFollowing)
            view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_icon_red_small)

          userClick!!.userFollow(view, followUserData)

        }
      })

    }
  }

  interface OnUserClick {
    fun userFollow(view: View, followUserData: ANUserData)
    fun userClick(userData: ANUserData)
  }
}
