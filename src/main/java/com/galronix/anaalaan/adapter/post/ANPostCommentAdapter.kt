/*
 * A RecyclerView adapter that shows a list of comments, with each row filled by the inner
 * ViewHolder. It sends every row tap to one listener, set through setCommentClick. The list passed
 * in is changed in place by addData, addComment, updateLikeCount and the remove methods, and each
 * of these then makes the notify call that keeps the shown rows in step. A like tap updates both
 * the row and the comment object before it tells the listener. The listener must be set before any
 * tap, because every handler forces it non-null with !!.
 */
package com.galronix.anaalaan.adapter.post

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import kotlinx.android.synthetic.main.adapter_post_comment_item.view.*

class ANPostCommentAdapter(val context: Context, val comments: ArrayList<ANComment>) : RecyclerView.Adapter<ANPostCommentAdapter.ViewHolder>() {
    // Listener for all row actions. It stays null until setCommentClick is called.
    private var clickCommentItem: OnClickCommentItem? = null

    interface OnClickCommentItem {
        fun clickComment(comment: ANComment)
        fun replyComment(comment: ANComment, position: Int)
        fun likeComment(comment: ANComment)
        fun clickLikesCount(comment: ANComment)
        fun userImageClick(comment: ANComment)
        fun blockReport(comment: ANComment)
        fun clickDeleteComment(comment: ANComment, position: Int)
    }

    fun setCommentClick(clickCommentItem: OnClickCommentItem?) {
        this.clickCommentItem = clickCommentItem
    }

    // Appends after the existing items, so the inserted range starts at the old size. For example,
    // 5 existing comments plus 3 new ones notifies positions 5 to 7.
    fun addData(comments: ArrayList<ANComment>) {
        val itemCount = this.comments.size
        this.comments.addAll(comments)
        notifyItemRangeInserted(itemCount, comments.size)
    }

    // New comments go to the top at index 0, and the whole list is rebound rather than a single
    // insert being notified.
    fun addComment(comment: ANComment) {
        this.comments.add(0,comment)
        notifyDataSetChanged()
    }

    // Matches ids ignoring case, sets isLiked and moves likeCount by one. A likeCount of 4 with
    // isLike false becomes 3. Every matching comment needs a non-null likeCount, and each matching
    // index is refreshed on its own.
    fun updateLikeCount(commentId: String?, isLike : Boolean) {
        for (comment in this.comments.withIndex()) {
            if (commentId.equals(comment.value.id, true)) {
                if (isLike) {
                    comment.value.isLiked = isLike
                    comment.value.likeCount = comment.value.likeCount!!.plus(1)
                } else {
                    comment.value.isLiked = isLike
                    comment.value.likeCount = comment.value.likeCount!!.minus(1)
                }
                comments[comment.index] = comment.value
                notifyItemChanged(comment.index)
            }
        }
    }

    // Removes every comment with this userId (ignoring case).
    fun removeItem(userId: String) {
        this.comments.removeAll { userId.equals(it.userId, true) }
        notifyDataSetChanged()
    }

    // Notifying a change at the same index after the removal rebinds the item that slid into that
    // slot. The position must be within the list's range.
    fun removeItemPosition(position: Int = 0) {
        this.comments?.removeAt(position)
        notifyItemRemoved(position)
        notifyItemChanged(position)
    }

    // When several comments match both ids, ignoring case, only the last one is removed, because
    // the loop keeps overwriting position.
    fun removeItemCommentPosition(commentId: String?, userId: String?) {
        var position = -1
        for (post in this.comments.withIndex()) {
            if (commentId.equals(post.value.id, true) && userId.equals(post.value.userId, true)) {
                position = post.index
            }
        }
        // Nothing is removed when no comment matches.
        if (position == -1) return
        this.comments.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
        return this.comments.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_post_comment_item, viewGroup, false)
        return ViewHolder(view)
    }

    // Reads the holder's adapterPosition rather than the passed index i, and hands that same value
    // to bindView.
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val comment = comments[viewHolder.adapterPosition]
        viewHolder.bindView(comment,viewHolder.adapterPosition)
    }



    // Inner, so its handlers can reach the adapter's listener and context.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The icon tag holds the bind-time position; reply and delete read adapterPosition at tap
         * time.
         */
        fun bindView(comment: ANComment,position : Int) {
            ANUtils.setValueToView(itemView.name, comment.username)
            ANUtils.setValueToView(itemView.nickName, comment.nickName)
            ANUtils.setValueToView(itemView.comments, comment.comment)
            ANUtils.setValueToView(itemView.reply_count, comment.commentCount.toString())
            ANUtils.setValueToView(itemView.like_count, comment.likeCount.toString())
            itemView.commentIcon.tag = position

            itemView.profileImage.loadImage(comment.profileImage)

            if (comment.isLiked) {
                itemView.like_icon.setImageResource(R.drawable.heart_red_comment)
            } else {
                itemView.like_icon.setImageResource(R.drawable.heart_gray_comment)
            }

            if (comment.isReplied) {
                itemView.commentIcon.setImageResource(R.drawable.comment_reply_red)
            } else {
                itemView.commentIcon.setImageResource(R.drawable.comment_reply_gray)
            }

            itemView.setOnClickListener {

            }
            itemView.profileImage.setOnClickListener {
                clickCommentItem!!.userImageClick(comment)
            }
            itemView.likeLayout.setOnClickListener {
                // A tap only ever likes. A tap on an already liked row does nothing, so unliking
                // has to come through updateLikeCount. The count rises on screen before the
                // listener hears of it, so a shown 2 becomes 3.
                if (!comment.isLiked) {
                    comment.isLiked = true
                    itemView.like_icon.setImageResource(R.drawable.heart_red_comment)
                    comment.likeCount = comment.likeCount?.plus(1)
                    ANUtils.setValueToView(itemView.like_count, comment.likeCount.toString())
                    clickCommentItem!!.likeComment(comment)
                }
            }
            itemView.like_count.setOnClickListener {
                // Compares the shown count text with "0", so tapping a zero count never asks the
                // listener for the likers.
                if (it.getValueFromView()!="0") {
                   clickCommentItem!!.clickLikesCount(comment)
                }
            }
            itemView.commentLayout.setOnClickListener {
                clickCommentItem!!.replyComment(comment, adapterPosition)
            }
            itemView.blockReport.setOnClickListener {
                clickCommentItem!!.blockReport(comment)
            }

            // The current user id is read from ANPreference each time. For your own comment,
            // delete is shown, the badge is hidden, and block/report is hidden (INVISIBLE if the
            // comment is also an admin's, so it keeps its space). For someone else's admin
            // comment, the verified badge is shown while block/report stays INVISIBLE and delete
            // is GONE. For any other comment, block/report is shown and delete is hidden. Each
            // branch sets all three views, so a recycled row keeps no state from its last bind.
            if((ANPreference.getUserId(context).equals(comment.userId,true) || comment.isAdminUser) ){
                itemView.blockReport.visibility = View.INVISIBLE
                itemView.delete_comment.visibility = View.GONE
                if (!ANPreference.getUserId(context).equals(comment.userId,true)) {
                    itemView.admin_verified_image_view.visibility = View.VISIBLE
                    itemView.delete_comment.visibility = View.GONE
                } else if (ANPreference.getUserId(context).equals(comment.userId,true)) {
                    itemView.delete_comment.visibility = View.VISIBLE
                    itemView.admin_verified_image_view.visibility = View.GONE
                }

            }else{
                itemView.admin_verified_image_view.visibility = View.GONE
                if (!ANPreference.getUserId(context).equals(comment.userId,true)) {
                    itemView.blockReport.visibility = View.VISIBLE
                    itemView.delete_comment.visibility = View.GONE
                }else{
                    itemView.delete_comment.visibility = View.VISIBLE
                    itemView.blockReport.visibility = View.GONE
                }
            }

            itemView.delete_comment.setOnClickListener {
                clickCommentItem!!.clickDeleteComment(comment, adapterPosition)
            }
        }
    }
}
