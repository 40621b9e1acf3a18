/*
 * Holds one reward row's image, name, type, expiry text and two action labels, found once when the
 * holder is built so binding code can reach them directly.
 */
package com.galronix.anaalaan.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

class RewardsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
  /**
   * Each lookup ends in !!, so the inflated layout must contain every one of these ids or
   * construction throws.
   */
  val rewardsImageView = view.findViewById<ImageView>(R.id.rewards_image)!!
  val useItNow = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now)!!
  val sendAsGift = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)!!
  val name = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.name)!!
  val kind = view.findViewById<ANHelveticaNeueTextView>(R.id.reward_type)!!
  val expireIn = view.findViewById<ANHelveticaNeueTextView>(R.id.expire_in)!!
}
