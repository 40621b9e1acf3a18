/*
 * Shows post search results in a RecyclerView, where each row has the title, the post time and the
 * main image. Rows are bound by SearchPostsLits.setPostsData, which also sends row taps to
 * itemClickListener. addData adds pages at the end with a ranged insert notification, while
 * cleardata empties the list and redraws everything.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

/**
 * postsList is used directly, not copied, so addData and cleardata change the caller's list.
 */
class ANSearchPostsListAdapter (val context : Context, private val postsList: ArrayList<ANPostData>)
    : RecyclerView.Adapter<ANSearchPostsListAdapter.SearchPostsLits>() {

    private var searchedData = ArrayList<ANPostData>()

    init {
        searchedData.addAll(postsList)
    }

    interface ItemClickListener {
        fun onItemClick(dataAN: ANPostData)
    }

    /**
     * Public, so it can be assigned directly or through setListener. Taps are ignored while it is
     * null.
     */
    var itemClickListener : ItemClickListener? = null

    override fun getItemCount(): Int {
        return postsList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPostsLits {
        val view = LayoutInflater.from(context).inflate(R.layout.posts_search_lists_adapter, parent, false)
        return SearchPostsLits(view)
    }

    override fun onBindViewHolder(holder: SearchPostsLits, position: Int) {
        // The row is looked up by the holder's current adapter position rather than the position
        // argument.
        holder.setPostsData(postsList[holder.adapterPosition])
    }

    inner class SearchPostsLits (val view : View) : RecyclerView.ViewHolder(view) {
        fun setPostsData(dataAN: ANPostData) {

            ANUtils.setValueToView(view.findViewById<ANHelveticaNeueBoldTextView>(R.id.list_post_title), dataAN.title)

            // post_time must not be null, because the !! throws while the row is being bound.
            val ago = dataAN.post_time!!.dateStr()
            // shows the formatted date when dateStr changed the value, else the value as it is
            if (dataAN.post_time != ago)
                // The pattern gives a 12-hour time with an AM/PM marker, for example 05-Mar-2023
                // 04:30 PM for a post made at 16:30.
                ANUtils.setValueToView(view.findViewById<ANHelveticaNeueTextView>(R.id.list_post_time), dataAN.post_time?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a"))
            else ANUtils.setValueToView(view.findViewById<ANHelveticaNeueTextView>(R.id.list_post_time), ago)

            val image = view.findViewById<ImageView>(R.id.list_post_image)
            image.loadImage(dataAN.main_image)

            // The listener is set again on every bind, so a recycled row reports its new post.
            view.setOnClickListener {
                itemClickListener?.onItemClick(dataAN)
            }
        }
    }

    // method to append the list of posts
    fun addData(userList : ArrayList<ANPostData>) {
        // The rows are inserted after the old ones. For example, with 10 rows plus 5 added, this
        // calls notifyItemRangeInserted(10, 5).
        val position = postsList.size
        postsList.addAll(userList)
        notifyItemRangeInserted(position, userList.size)
    }

    // method clear data from list
    fun cleardata() {
        // Every row is removed, and a full refresh is used because the whole range is gone.
        postsList.clear()
        notifyDataSetChanged()

    }
    fun setListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
}
