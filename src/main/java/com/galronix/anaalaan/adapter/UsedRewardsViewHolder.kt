/*
 * Holds one used-reward row's name, points spent, purchase date, rate-now label and rating bar,
 * found once at construction; the !! on each lookup means a layout missing any of these ids makes
 * construction throw.
 */
package com.galronix.anaalaan.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

class UsedRewardsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  val rewardName = view.findViewById<ANHelveticaNeueTextView>(R.id.reward_name)!!
  val rateItNow = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.rate_now)!!
  val usedPoints = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.points_used)!!
  val purchaseDate = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.purchase_date)!!
  val ratingBar = view.findViewById<AppCompatRatingBar>(R.id.rating_bar)!!
}
