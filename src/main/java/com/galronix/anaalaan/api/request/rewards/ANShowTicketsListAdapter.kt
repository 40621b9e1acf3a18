/*
 * RecyclerView adapter showing one row per ticket, labelled by its position and drawn with the
 * reward's cover image. The constructor copies the given tickets into its own list, which
 * getItemCount and onBindViewHolder both read. A listener set through setOnClickItem receives the
 * tapped ticket.
 */
package com.galronix.anaalaan.api.request.rewards

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.loadImage

class ANShowTicketsListAdapter(
    val context: Context,
    private val leaderBoardData: ArrayList<ANRewardsDetailsResponse.Ticket>?,
    val rewardData: ANRewardsData?
) :
    RecyclerView.Adapter<TicketsViewHolder>() {

    /**
     * The adapter's own list; adding to or removing from leaderBoardData later does not change it.
     */
    private var ticketData = ArrayList<ANRewardsDetailsResponse.Ticket>()
    private var isList = false
    private var onClickItem: OnClickItem? = null

    init {
        // A null list leaves the adapter empty, so getItemCount returns 0.
        leaderBoardData?.let { ticketData.addAll(it) }
    }

    fun setOnClickItem(onClickItem: OnClickItem) {
        this.onClickItem = onClickItem
    }

    override fun getItemCount(): Int {
        return ticketData.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketsViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.show_ticket_list_adapter, parent, false)
        return TicketsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TicketsViewHolder, position: Int) {
        val data = ticketData[position]
        // Numbering is one-based: position 0 shows Ticket 1.
        holder.ticket.text = "Ticket ${position + 1}"
        // Every row shows the same cover image; a null rewardData passes null to loadImage.
        holder.ticketImage.loadImage(rewardData?.coverImage)
        holder.itemView.setOnClickListener {
            // Does nothing until setOnClickItem has been called.
            onClickItem?.onItemClicked(data)
        }
    }

    interface OnClickItem {
        fun onItemClicked(ticket: ANRewardsDetailsResponse.Ticket)
    }
}
