/*
 * Holds the views of one bookmarked-reward row: its image, the use-it-now text, the name, the
 * reward kind and the expiry text. Each lookup runs once, when the holder is constructed. The !!
 * makes construction throw if the inflated layout lacks any of these ids.
 */
package com.galronix.anaalaan.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

class MyBookmarkedRewardsViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    val rewardsImageView: ImageView = view.findViewById<ImageView>(R.id.rewards_image)!!
    val useItNow: ANHelveticaNeueBoldTextView = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now)!!
    val name: ANHelveticaNeueBoldTextView = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.name)!!
    val kind: ANHelveticaNeueTextView = view.findViewById<ANHelveticaNeueTextView>(R.id.reward_type)!!
    val expireIn: ANHelveticaNeueTextView = view.findViewById<ANHelveticaNeueTextView>(R.id.expire_date)!!

}
