/*
 * Caches the ticket text and image views of one recycler row so binding code can reuse them.
 */
package com.galronix.anaalaan.api.request.rewards

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

class TicketsViewHolder (view: View) : RecyclerView.ViewHolder(view){

    /**
     * Both lookups throw when the holder is created if the row layout lacks either id.
     */
    val ticket = view.findViewById<ANHelveticaNeueBoldTextView>(R.id.ticket)!!
    val ticketImage = view.findViewById<ImageView>(R.id.ticketImage)!!
}
