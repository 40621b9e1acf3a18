/*
 * Shows the users being followed, with avatar, username, nickname and follow icon, and routes taps
 * to a registered OnUserClick listener. Rows leave the list either by id through setUnFollow or by
 * index through removeAt. When setUnFollow empties the list, the owning fragment is told to reset
 * its paging and show its no-data state. Every click handler dereferences the listener with !!, so
 * userClick must be called before any row can be tapped.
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
import com.galronix.anaalaan.fragment.follow.ANFollowingsListFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANDubaiBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANFollowingListAdapter(val context: Context, private val followUserList: ArrayList<ANUserData>,
                             private val followingsListFragment: ANFollowingsListFragment) : RecyclerView.Adapter<ANFollowingListAdapter.FollowersViewHolder>() {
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
    holder.setData(followUserList[holder.adapterPosition], position)

  }


  fun userClick(userClick: OnUserClick) {
    this.userClick = userClick
  }

  fun isList(isList: Boolean) {
    this.isList = isList
  }

  /**
   * Appends a page and notifies only the new rows: with 10 existing and 4 added, this calls
   * notifyItemRangeInserted(10, 4).
   */
  fun addData(followUserList: ArrayList<ANUserData>) {
    val lastIndex = this.followUserList.size
    this.followUserList.addAll(followUserList)
    notifyItemRangeInserted(lastIndex, followUserList.size)
  }

  /**
   * Removes every entry with this user id, ignoring case. Afterwards the adapter checks whether
   * the list is now empty.
   */
  fun setUnFollow(userId: String) {
    followUserList.removeAll { userId.equals(it.id, true) }
    // A full refresh is used because removeAll can drop several scattered rows whose positions are
    // not tracked.
    notifyDataSetChanged()

    // This must run after the removal so the emptiness check sees the updated list.
    setEmptyView()
  }

  private fun setEmptyView() {
    if (followUserList.isEmpty()) {
      // Resets the fragment's page counter to 1 before asking it to show its empty state.
      followingsListFragment.pageNumber = 1
      followingsListFragment.setNoData()
    }
  }

  /**
   * Removing index 1 of 4 rows calls notifyItemRemoved(1), then notifyItemRangeChanged(1, 3),
   * which rebinds the rows from that index on so they pick up their new positions; unlike
   * setUnFollow, this method does not check for an empty list.
   */
  fun removeAt(position: Int) {
    followUserList.removeAt(position)
    notifyItemRemoved(position)
    notifyItemRangeChanged(position, followUserList.size)

  }

  inner class FollowersViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The position passed in is captured by the follow-icon click handler and handed unchanged to
     * userUnFollow.
     */
    fun setData(followUserData: ANUserData, position: Int) {
      ANUtils.setValueToView(view.findViewById<ANDubaiBoldTextView>(R.id.userName), followUserData.username)
      ANUtils.setValueToView(view.findViewById<ANHelveticaNeueTextView>(R.id.userNameTier), "${followUserData.nickName}")
      view.findViewById<CircularImageView>(R.id.user_profile).loadImage(followUserData.profileImage)

      // The icon is set on both branches because recycled holders may still show a previous user's
      // icon.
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
          userClick!!.userUnFollow(view, followUserData, position)
        }
      })
    }
  }

  interface OnUserClick {
    fun userUnFollow(view: View, followUserData: ANUserData, position: Int)
    fun userClick(userData: ANUserData)
  }

}
