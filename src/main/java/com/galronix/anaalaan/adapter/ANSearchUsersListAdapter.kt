/*
 * Shows user search results in a RecyclerView with name, nickname, profile image and a follow
 * icon. userList is what is shown, and searchedData keeps every user loaded so far. filter
 * rebuilds userList from searchedData as the query changes, and addData extends both lists.
 * setFollowOrUnFollow changes the follow flag on matching users and redraws those rows. Taps on a
 * row and on the follow icon go to itemClickListener.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANDubaiBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

import java.util.Locale

/**
 * userList is the caller's ArrayList, not a copy, and filter clears and refills it in place.
 */
class ANSearchUsersListAdapter (val context : Context, private val userList: ArrayList<ANUserData>)
    : RecyclerView.Adapter<ANSearchUsersListAdapter.SearchUsersList>() {

    /**
     * Copy of userList taken at construction, and extended by addData. filter always rebuilds
     * userList from this copy only.
     */
    private var searchedData = ArrayList<ANUserData>()

    init {
        searchedData.addAll(userList)
    }
    interface ItemClickListener {
        fun onItemClick(userData : ANUserData)

        fun onClickToggleFollow(view:View, userData : ANUserData)

    }

    /**
     * Set directly or through setListener. While it is null, taps are ignored.
     */
    var itemClickListener : ItemClickListener? = null

    override fun getItemCount(): Int {

        return userList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchUsersList {
        val view = LayoutInflater.from(context).inflate(R.layout.search_user_lists_adapter, parent, false)
        return SearchUsersList(view)
    }

    override fun onBindViewHolder(holder: SearchUsersList, position: Int) {
        // The row is looked up by the holder's current adapter position rather than the position
        // argument.
        holder.setUserData(userList[holder.adapterPosition])
    }

    inner class SearchUsersList (val view : View) : RecyclerView.ViewHolder(view) {
        fun setUserData(userData : ANUserData) {

            ANUtils.setValueToView(view.findViewById<ANDubaiBoldTextView>(R.id.userName), userData.username)
            ANUtils.setValueToView(view.findViewById<ANHelveticaNeueTextView>(R.id.nickName), userData.nickName)

            val profile = view.findViewById<CircularImageView>(R.id.user_profile)
            profile.loadImage(userData.profileImage)



            view.setOnClickListener {
                itemClickListener?.onItemClick(userData)
            }

            // The follow tap passes the row view along with the user, so the listener can act on
            // that row's views.
            view.findViewById<ImageView>(R.id.followAdd)?.setOnClickListener {
                itemClickListener?.onClickToggleFollow(view,userData)
            }

            // The icon is set on every bind for both states, so a recycled row never keeps the
            // previous user's icon.
            if(userData.isFollowing)
                view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_icon_red_small)
            else
                view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_add_icon)
        }
    }

    /**
     * New users go into both lists, so a later filter call can still find them.
     */
    fun addData(userList : ArrayList<ANUserData>) {
        val position = this.userList.size
        this.userList.addAll(userList)
        searchedData.addAll(userList)
        // As in the posts adapter, the start is the old size and the count is the number added, so
        // 10 rows plus 5 gives (10, 5).
        notifyItemRangeInserted(position, userList.size)
    }

    /**
     * The id comparison ignores case, and every matching entry is updated, not just the first.
     * searchedData holds the same objects, so the new flag is still there after filtering.
     */
    fun setFollowOrUnFollow(userId : String, isFollow : Boolean) {


       for ((index,data) in this.userList.withIndex()){

           if(userId.equals(data.id,true)) {
               data.isFollowing =  isFollow
               this.userList[index] = data
               // Only the changed row is redrawn, at its index in the list currently shown.
               notifyItemChanged(index)
           }
       }
    }
    // filter method to search as user type. list will be update according to that
    fun filter(charText: String) {

        // Matching is case-insensitive. For example, "Ali" becomes "ali" and matches the username
        // "ALIce" because "alice" contains "ali".
        val charText = charText.lowercase(Locale.getDefault())
        userList.clear()
        // An empty query brings back every user in searchedData.
        if (charText.isEmpty()) {
            userList.addAll(searchedData)
        } else {
            for (data in searchedData) {

                // username must not be null, or the !! throws. A null nickName makes the second
                // test null, which is not == true, so only the username is checked.
                if (data.username!!.lowercase(Locale.getDefault()).contains(charText) || data.nickName?.lowercase(
                        Locale.getDefault()
                    )?.contains(charText) == true
                ) {
                    userList.add(data)
                }
            }
        }
        // Any number of rows can change while filtering, so the whole list is refreshed.
        notifyDataSetChanged()
    }
}
