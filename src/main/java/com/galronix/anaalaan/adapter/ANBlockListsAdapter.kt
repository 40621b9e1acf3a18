/*
 * Shows blocked users in a RecyclerView and passes unblock taps to the owning fragment. The
 * adapter changes userList in place: addData appends a page and notifies only the new range, and
 * remove drops matching users and redraws all rows. When a removal leaves the list empty, the
 * adapter resets the fragment's pageNumber to 1 and asks it to show its no-data state. The
 * fragment must be registered through setBlockListItemClick before any unblock button is tapped.
 */
package com.galronix.anaalaan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.ANBlockListFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import kotlinx.android.synthetic.main.block_list_item.view.*

class ANBlockListsAdapter(private val userList: ArrayList<ANUserData>, private val blockListFragment: ANBlockListFragment) : RecyclerView.Adapter<ANBlockListsAdapter.ViewHolder>() {

    // Null until setBlockListItemClick runs; the unblock click handler dereferences it with !!, so
    // a tap before registration throws.
    internal var clickBlockListItem: OnClickBlockListItem? = null

    interface OnClickBlockListItem {
        fun unBlockUser(userData: ANUserData, position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ANBlockListsAdapter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.block_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    fun setBlockListItemClick(clickBlockListItem: ANBlockListFragment) {
        // The fragment must implement OnClickBlockListItem, or this cast throws
        // ClassCastException.
        this.clickBlockListItem = clickBlockListItem as OnClickBlockListItem
    }

    override fun onBindViewHolder(viewHolder: ANBlockListsAdapter.ViewHolder, position: Int) {
        // Reads the holder's adapterPosition instead of the position argument, and passes that
        // same index on to the unblock callback.
        val  userData = userList[viewHolder.adapterPosition]
        viewHolder.bindView(userData, viewHolder.adapterPosition)
    }


    fun addData(userData: ArrayList<ANUserData>) {
        val size = userList.size
        userList.addAll(userData)
        // Notifies from the old size, so rows already shown are not rebound. With 10 rows and 5
        // added, rows 10 to 14 are inserted.
        notifyItemRangeInserted(size, userData.size)
    }

    fun remove(userData: ANUserData) {
        // Every entry whose id matches (case-insensitive)
        userList.removeAll { userData.id.equals(it.id, ignoreCase = true) }
        // Refreshes every row, because the removed entries need not sit next to each other.
        notifyDataSetChanged()
        setEmptyData()
    }

    private fun setEmptyData() {
        if (userList.isEmpty()) {
            blockListFragment.pageNumber = 1
            blockListFragment.setNoData()
        }
   }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(userData: ANUserData, position: Int) {

            ANUtils.setValueToView(itemView.userName, userData.username)
            ANUtils.setValueToView(itemView.nickName, userData.nickName)
            itemView.user_profile.loadImage(userData.profileImage)

            itemView.un_block.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // position is the index captured when the row was bound; after a remove, the
                    // refresh rebinds visible rows with their new indexes.
                    clickBlockListItem!!.unBlockUser(userData, position)
                }
            })

        }
    }

}
