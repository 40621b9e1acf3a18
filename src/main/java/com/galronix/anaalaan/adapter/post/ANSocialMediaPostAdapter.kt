/*
 * RecyclerView adapter that lists social media posts, binding each row through the inner
 * ViewHolder from the adapter_post_details_item layout. The posts list is mutated in place, so the
 * caller's list reference sees every change. setPostData appends a page of posts, and removeItem
 * drops posts by user. When removal empties the list, the owning Twitter or Facebook posts
 * fragment gets its paging reset. Taps on the avatar and on the block/report area go to the
 * OnClickSocialItem listener, which must be set through setClickSocial before any row is tapped
 * because the handlers dereference it with !!.
 */
package com.galronix.anaalaan.adapter.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaFacebookPostsFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaTwitterPostsFragment
import com.galronix.anaalaan.models.ANSocialMediaData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANSocialMediaPostAdapter(val context: Context, val posts: ArrayList<ANSocialMediaData>, private val baseFragment: ANBaseFragment) : RecyclerView.Adapter<ANSocialMediaPostAdapter.ViewHolder>() {

    /**
     * Stays null until setClickSocial is called.
     */
    private var clickSocial: OnClickSocialItem? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_post_details_item, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Reads the post at the holder's current adapter position.
        viewHolder.setMessageView(posts[viewHolder.adapterPosition])
    }

    // Resets paging and shows the empty state once no posts are left
    private fun setEmptyData() {
        if (posts.isEmpty()) {
            if (baseFragment is ANSocialMediaTwitterPostsFragment) {
                baseFragment.pageNumber = 1
                baseFragment.noDataList()
            } else if (baseFragment is ANSocialMediaFacebookPostsFragment) {
                baseFragment.pageNumber = 1
                baseFragment.noDataList()
            }
        }
    }

    fun setClickSocial(clickSocial: OnClickSocialItem) {
        this.clickSocial = clickSocial
    }

    fun setPostData(postData: ArrayList<ANSocialMediaData>) {
        // The old size is captured before addAll so the inserted range starts at the first new
        // row. For example, 10 existing posts plus 5 new ones notify positions 10 to 14.
        val notifySize = posts.size
        posts.addAll(postData)
        notifyItemRangeInserted(notifySize, postData.size)
    }

    /**
     * Removes every post whose userId matches case-insensitively. The whole list is then redrawn
     * and, if it became empty, paging resets.
     */
    fun removeItem(userId: String) {
        posts.removeAll { userId.equals(it.userId, true) }
        // The removed rows may not be contiguous, so the whole list is refreshed instead of a
        // single range.
        notifyDataSetChanged()
        setEmptyData()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setMessageView(post: ANSocialMediaData) {
            ANUtils.setValueToView(itemView.findViewById<ANGothamBoldTextView>(R.id.name), post.username)
            ANUtils.setValueToView(itemView.findViewById<ANHelveticaNeueTextView>(R.id.nickName), post.nickName)
            // Time must be non-null here. If dateStr() returns a value different from the raw
            // time, the raw time is parsed and reformatted as dd-MMM-yyyy hh:mm a. Otherwise the
            // dateStr() result is shown as it is.
            val timeStr = post.time!!.dateStr()
            if (post.time != timeStr) {
                ANUtils.setValueToView(
                    itemView.findViewById<ANHelveticaNeueTextView>(R.id.time),
                    post.time?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a")
                )
            } else {
                ANUtils.setValueToView(itemView.findViewById<ANHelveticaNeueTextView>(R.id.time), timeStr)
            }
            // Visibility is set in both branches because holders are recycled. Without that, a row
            // that hid its description for a post with no shareContent would keep it hidden for
            // the next post bound to the same holder.
            if (post.shareContent != null) {
                itemView.findViewById<ANHelveticaNeueTextView>(R.id.description).visibility =
                    View.VISIBLE
                ANUtils.setValueToView(
                    itemView.findViewById<ANHelveticaNeueTextView>(R.id.description),
                    post.shareContent
                )
            } else {
                itemView.findViewById<ANHelveticaNeueTextView>(R.id.description).visibility =
                    View.GONE
            }
            itemView.findViewById<CircularImageView>(R.id.socialProfileIcon).loadImage(post.profileImage)
                itemView.findViewById<CircularImageView>(R.id.socialProfileIcon).setOnClickListener {
                    clickSocial!!.userImageClick(post)
                }
            itemView.findViewById<LinearLayout>(R.id.blockReport).setOnClickListener {
                clickSocial!!.blockReport(post)
            }
            // On the signed-in user's own post, block/report is hidden with INVISIBLE, which keeps
            // its layout space. The match is case-insensitive. It is reset to VISIBLE for other
            // posts because holders are reused.
            if(ANPreference.getUserId(context).equals(post.userId, true)){
                itemView.findViewById<LinearLayout>(R.id.blockReport).visibility=View.INVISIBLE
            } else {
                itemView.findViewById<LinearLayout>(R.id.blockReport).visibility=View.VISIBLE
            }
        }
    }

    /**
     * Implemented by the screen hosting the list; each callback receives the post of the tapped
     * row.
     */
    interface OnClickSocialItem{
        fun userImageClick(post: ANSocialMediaData)
        fun blockReport(socialData: ANSocialMediaData)
    }
}
