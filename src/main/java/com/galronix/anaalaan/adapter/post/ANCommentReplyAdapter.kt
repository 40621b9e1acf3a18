/*
 * Shows comment replies in a RecyclerView, binding each ANComment to a row with author, text,
 * formatted time, avatar, like state and actions that depend on the author. The adapter holds the
 * comments list and edits it in place; addData, addComment, addLike and the remove methods change
 * it and then tell RecyclerView what changed. Taps on like, report and delete go to a
 * ClickSubComment listener, which must be registered through clickSubComment before any row is
 * tapped.
 */
package com.galronix.anaalaan.adapter.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANCommentReplyAdapter(val context: Context, val comments: ArrayList<ANComment>) : RecyclerView.Adapter<ANCommentReplyAdapter.ViewHolder>() {

    /**
     * Stays null until clickSubComment is called; the click handlers dereference it with !!, so a
     * tap before registration throws.
     */
    private var clickSubComment: ClickSubComment? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_comment_reply_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val list = comments[viewHolder.adapterPosition]
        viewHolder.bindView(list, position)
    }

    fun clickSubComment(clickSubComment: ClickSubComment) {
        this.clickSubComment = clickSubComment
    }

    inner class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(comment: ANComment,position: Int) {
            ANUtils.setValueToView(itemView.findViewById<ANGothamBoldTextView>(R.id.name), comment.username)
            ANUtils.setValueToView(itemView.findViewById<ANHelveticaNeueTextView>(R.id.nickName), comment.nickName)
            ANUtils.setValueToView(itemView.findViewById<ANHelveticaNeueTextView>(R.id.comments), comment.comment)
            // A null time skips parsing and passes null to setValueToView; otherwise it shows day,
            // short month name and year, then 12-hour time with AM/PM.
            ANUtils.setValueToView(itemView.findViewById<ANHelveticaNeueTextView>(R.id.commentTime), comment.time?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a"))
            (itemView.findViewById<CircularImageView>(R.id.profileImage) as ImageView).loadImage(comment.profileImage)
            if (comment.isLiked ) {
                itemView.findViewById<ImageView>(R.id.like_icon).setImageResource(R.drawable.comment_reply_heart_small_red)
            } else {
                itemView.findViewById<ImageView>(R.id.like_icon).setImageResource(R.drawable.comment_reply_heart_small_gray)
            }
            // Only the last row hides its divider, and INVISIBLE keeps its space; with three
            // replies, position 2 hides it and positions 0 and 1 show it.
            if (position == comments.size - 1) {
                itemView.findViewById<View>(R.id.commentDivider).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.commentDivider).visibility = View.VISIBLE
            }
            // Tapping a reply that is already liked does nothing, so this row never asks to
            // unlike. The position sent is read at tap time, not bind time.
            itemView.findViewById<ImageView>(R.id.like_icon).setOnClickListener { if (!comment.isLiked ){
                clickSubComment!!.likeComment(comment,adapterPosition)
            } }
            itemView.findViewById<ImageView>(R.id.blockReport).setOnClickListener { clickSubComment!!.blockReport(comment) }
            // Own reply: delete only. An admin's reply from someone else: admin badge only. Any
            // other reply: report only. The user id match ignores case. Every branch sets all
            // three views, because a recycled row keeps its previous visibility.
            if (ANPreference.getUserId(context).equals(comment.userId,true) || comment.isAdminUser){
                itemView.findViewById<ImageView>(R.id.blockReport).visibility = View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.delete_comment).visibility = View.GONE
                if (!ANPreference.getUserId(context).equals(comment.userId,true)){
                    itemView.findViewById<ImageView>(R.id.admin_verified_image_view).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.delete_comment).visibility = View.GONE
                }else{
                    if (ANPreference.getUserId(context).equals(comment.userId,true)){
                        itemView.findViewById<ImageView>(R.id.delete_comment).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.admin_verified_image_view).visibility = View.GONE
                    }
                }
            } else{
                if (!ANPreference.getUserId(context).equals(comment.userId,true)){
                    itemView.findViewById<ImageView>(R.id.blockReport).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.delete_comment).visibility = View.GONE
                }
                else{
                    itemView.findViewById<ImageView>(R.id.delete_comment).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.blockReport).visibility = View.GONE
                }
                itemView.findViewById<ImageView>(R.id.admin_verified_image_view).visibility = View.GONE
            }
            // Sends the tap-time adapter position, the kind of index removeItemPosition takes.
            itemView.findViewById<ImageView>(R.id.delete_comment).setOnClickListener { clickSubComment!!.clickDeleteReplyComment(comment, adapterPosition) }

        }
    }

    fun addData(comments: ArrayList<ANComment>) {
        // The old size is the index of the first appended row; with 5 rows and 3 new ones, rows 5
        // to 7 are announced.
        val position = this.comments.size
        this.comments.addAll(comments)
        notifyItemRangeInserted(position, comments.size)
    }

    fun addComment(comment: ANComment) {
        // Inserting at index 0 shifts every existing row down by one, so the whole list is
        // rebound.
        comments.add(0, comment)
        notifyDataSetChanged()
    }

    fun addLike(commentId: String?, isLike: Boolean) {

        // Every comment whose id matches, ignoring case, is updated, not just the first; a null
        // commentId matches only comments whose id is also null.
        comments.forEachIndexed { index: Int, comment: ANComment ->

            if (commentId.equals(comment.id, true)) {
                if (isLike) {
                    // A null likeCount stays null; otherwise 4 becomes 5 here, or 3 on the unlike
                    // path.
                    comment.likeCount = comment.likeCount?.plus(1)
                    comment.isLiked = true
                } else {
                    comment.likeCount = comment.likeCount?.minus(1)
                    comment.isLiked = false
                }

                comments[index] = comment
                // Rebinding the row refreshes the heart icon to match isLiked.
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Removes every reply whose userId matches, ignoring case.
     */
    fun removeItem(userId: String) {
        comments.removeAll { userId.equals(it.userId, true) }
        // Matches can be scattered through the list, so everything is refreshed rather than single
        // ranges.
        notifyDataSetChanged()
    }

    fun removeItemPosition(position: Int) {
        // Throws IndexOutOfBoundsException when position is outside the current list.
        val comment = comments.removeAt(position)
        notifyItemRemoved(position)
        notifyItemChanged(position)
    }

    interface ClickSubComment {
        fun likeComment(comment: ANComment,position: Int)
        fun blockReport(comment: ANComment)
        fun clickDeleteReplyComment(comment: ANComment,position: Int)
    }
}
