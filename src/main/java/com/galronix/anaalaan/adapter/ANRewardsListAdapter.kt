/*
 * Shows a list of rewards in a RecyclerView, with one row per ANRewardsData entry. Each row shows
 * the cover image, the name, a kind label and an expiry text that is worked out from endDate and
 * the current time. The reward type decides the button text and whether "send as gift" is shown.
 * Taps go to the OnClickListener set through setAdapterCallback. setPostData and clearData change
 * the backing list and then redraw every row.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getDateDifference
import com.galronix.anaalaan.utils.loadImage

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * rewardsData is the caller's own ArrayList, not a copy, so setPostData and clearData also change
 * the list the caller passed in.
 */
class ANRewardsListAdapter(val context: Context, private var rewardsData: ArrayList<ANRewardsData>)
    : RecyclerView.Adapter<RewardsViewHolder>(){
    /**
     * This stays null until setAdapterCallback is called, and the ?. calls in the click handlers
     * make taps before that point do nothing.
     */
    private var onClickListener : OnClickListener? = null
    /**
     * true shows the cover image and false hides it when a row is bound. Changing it through
     * isList() does not redraw anything, so it only shows on the next bind.
     */
    private var isList = true

    interface  OnClickListener{
        fun sendAsGift(data : ANRewardsData)
        fun onItemClick(data : ANRewardsData)
        fun useItNow(data : ANRewardsData)
    }

    override fun getItemCount(): Int {
        return rewardsData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardsViewHolder {
        val view   = LayoutInflater.from(context).inflate(R.layout.my_rewards_list_adapter,parent,false)
        return RewardsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RewardsViewHolder, position: Int) {

        val data = rewardsData[position]
        // The image is sized before loading starts, so the loaded picture fills the adjusted
        // bounds.
        ANUtils.setImageSize(context, holder.rewardsImageView, ANUtils.getDimen(context, R.dimen.padding_small))

        holder.rewardsImageView.loadImage(rewardsData[position].coverImage)

        // Visibility is set in both branches because view holders are recycled and could still
        // carry the other state.
        if (!isList) holder.rewardsImageView.visibility = View.GONE
        else holder.rewardsImageView.visibility = View.VISIBLE

        // for ticket (3), offer (2) and voucher (1) option
        if (data.rewardTypeId == 3) {
            holder.sendAsGift.visibility = View.GONE
            // Tickets reuse the useItNow button with different text, and a tap still goes to
            // useItNow.
            holder.useItNow.text = context.getText(R.string.view_ticket)
        }
        else {
            if (data.rewardTypeId == 2)
                holder.sendAsGift.visibility = View.GONE

            else if (data.rewardTypeId == 1)
                holder.sendAsGift.visibility = View.VISIBLE

            holder.useItNow.text = context.getText(R.string.use_it_now)
        }

        // My reward sets under the name view
        holder.name.text   = rewardsData[position].name

        // My reward kind ---------------------------
        when (rewardsData[position].rewardTypeId) {
            3->holder.kind.text = context.resources.getString(R.string.tickets)
            1->holder.kind.text =  context.resources.getString(R.string.vouchers)
            2->holder.kind.text =  context.resources.getString(R.string.offers)

        }
        val expiry = holder.expireIn

        // get date from string
        val currentDate = Calendar.getInstance().time

        try {
            // Locale.ENGLISH keeps parsing of endDate the same on every device locale. On a
            // ParseException the expiry text is cleared.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val dateTime = formatter.parse(rewardsData[position].endDate)
            // getDateDifference works out the text from the current time to the parsed end time,
            // and the result is shown as it is.
            val difference = getDateDifference(currentDate, dateTime, context)
            expiry.text = difference
        } catch (e: ParseException) {
            e.printStackTrace()
            expiry.text = ""
        }

        // listeners
        holder.sendAsGift.setOnClickListener{onClickListener?.sendAsGift(data)}

        // data is captured at bind time, so each handler reports the item this row was last bound
        // to.
        holder.useItNow.setOnClickListener{onClickListener?.useItNow(data)}

        holder.itemView.setOnClickListener{onClickListener?.onItemClick(data)}
    }

    fun setAdapterCallback(listener: OnClickListener){
        this.onClickListener = listener
    }

    /**
     * Only stores the flag. The caller must refresh the adapter to see the change.
     */
    fun isList(isList : Boolean) {this.isList = isList}

    fun getList() : Boolean { return isList }

    /**
     * Appends to the current rows rather than replacing them, then refreshes the whole list.
     */
    fun setPostData(data : ArrayList<ANRewardsData>) {
        rewardsData.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData(){
        rewardsData.clear()
        notifyDataSetChanged()
    }
}
