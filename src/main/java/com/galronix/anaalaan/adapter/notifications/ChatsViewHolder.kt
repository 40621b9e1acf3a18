/*
 * Caches the child views of one notification row once, when the holder is built, so an adapter can
 * fill in and wire up the title, description, icon, avatar and clickable container without looking
 * them up on each bind.
 */
package com.galronix.anaalaan.adapter.notifications

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ChatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Each id must exist in the inflated row with a compatible view type, or building the holder
     * throws.
     */
    val notificationTitle: ANHelveticaNeueBoldTextView = view.findViewById(R.id.notification_title)
    val notificationDescription: ANHelveticaNeueTextView = view.findViewById(R.id.notification_description)
    val notificationsListIcon: ImageView = view.findViewById(R.id.notifications_list_icon)
    val profileImage: CircularImageView = view.findViewById(R.id.profile_image)
    val notificationLayout: LinearLayout = view.findViewById(R.id.notification_layout)
}
