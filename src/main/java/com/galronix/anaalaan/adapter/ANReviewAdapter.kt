/*
 * Lists reviews in a RecyclerView. For each row, the adapter inflates the layout and hands the
 * view holder the total item count and the review at that position. The holder then fills in the
 * avatar, username, nickname, star rating and comment, and hides the divider only on the last row.
 * The review list must not be null, because both the count and the binding assert it with !!.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANDubaiBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANReviewAdapter(
    val context: Context,
    private val reviewDataList: List<ANReview>?
) : RecyclerView.Adapter<ANReviewAdapter.ANReviewsViewHolder>() {


    private var isList: Boolean = false

    /**
     * The !! throws a NullPointerException whenever the adapter was built with a null list.
     */
    override fun getItemCount(): Int = reviewDataList!!.size

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): ANReviewsViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.reviews_adapter, parent, false)
        return ANReviewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ANReviewsViewHolder, position: Int) {
        // The count is passed so the holder can tell whether it is binding the last row.
        val count = itemCount
        val highLightsData = reviewDataList?.get(position)!!
        holder.bindView(count, highLightsData)
    }

    fun isList(isList: Boolean) {
        this.isList = isList
    }


    class ANReviewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(count: Int, review: ANReview) {
            // With 3 reviews the count is 3, so the row at position 2 hides its divider while rows
            // 0 and 1 show it. Both branches set visibility because holders are recycled between
            // positions.
            if (adapterPosition == count - 1) {
                val divider_img: View = itemView.findViewById(R.id.divider)
                divider_img.visibility = View.INVISIBLE
            } else {
                val divider_img: View = itemView.findViewById(R.id.divider)
                divider_img.visibility = View.VISIBLE
            }
            // If user is null, loadImage receives null and both name fields are set to null text.
            val user = review.user
            val cImageView: CircularImageView = itemView.findViewById(R.id.user_profile)
            cImageView.loadImage(user?.profileImage)
            val name: ANDubaiBoldTextView = itemView.findViewById(R.id.name)
            name.text = user?.username
            val tierName: ANHelveticaNeueTextView = itemView.findViewById(R.id.tier_name)
            tierName.text = user?.nickName
            val ratingBar: AppCompatRatingBar = itemView.findViewById(R.id.rating)
            // A null rating throws at the !! and aborts binding for this row.
            val rating = review.rating?.toFloat()!!
            ratingBar.rating = rating
            val description: ANHelveticaNeueTextView = itemView.findViewById(R.id.description)
            description.text = review.comment

        }
    }
}
