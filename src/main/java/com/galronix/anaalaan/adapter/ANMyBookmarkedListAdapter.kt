/*
 * Shows reward entries in a RecyclerView, filling each row's image, name, category label, button
 * text and a time-left string that compares the entry's end date with the current clock. The host
 * gives the backing list at construction and can append to it or empty it through setPostData and
 * clearData. Each data change redraws all rows. A listener set through setAdapterCallback gets the
 * row's entry through onItemClick when the button is tapped. The isList flag decides whether row
 * images show, and it only affects rows bound after it changes.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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

class ANMyBookmarkedListAdapter(val context: Context, private var rewardsData: ArrayList<ANRewardsData>) :
    RecyclerView.Adapter<MyBookmarkedRewardsViewHolder>() {


    /**
     * Stays null until setAdapterCallback is called, so taps before then do nothing because of the
     * safe call.
     */
    private var onClickListener: OnClickListener? = null
    /**
     * When false, every bound row hides its image; isList(true) shows it again.
     */
    private var isList: Boolean = false


    fun setAdapterCallback(listener: OnClickListener) {

        this.onClickListener = listener
    }

    override fun getItemCount(): Int = rewardsData.size

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): MyBookmarkedRewardsViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.my_bookmarked_list_adapter, parent, false)
        return MyBookmarkedRewardsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyBookmarkedRewardsViewHolder, position: Int) {
        val data = rewardsData[position]
        ANUtils.setImageSize(context, holder.rewardsImageView, ANUtils.getDimen(context, R.dimen.padding_small))
        holder.rewardsImageView.loadImage(rewardsData[position].coverImage)
        if (!isList) holder.rewardsImageView.visibility =
            View.GONE else holder.rewardsImageView.visibility = View.VISIBLE

        // A type id of 3 gets the view-ticket label; any other value, including null, gets
        // use-it-now.
        val adapterPosition = rewardsData[position].rewardTypeId
        if (adapterPosition != null) {
            if (adapterPosition != 3) holder.useItNow.text =
                context.getText(R.string.use_it_now) else holder.useItNow.text =
                context.getText(R.string.view_ticket)
        } else holder.useItNow.text = context.getText(R.string.use_it_now)

        holder.name.text = rewardsData[position].name

        val rewardTypeId = rewardsData[position].rewardTypeId
        if (rewardTypeId != null) {
            // An id other than 1, 2 or 3 leaves the kind text unchanged, so a recycled row can
            // keep the previous entry's label.
            when {
                rewardTypeId == 1 -> holder.kind.text = context.getResources().getString(R.string.vouchers)
                rewardTypeId == 2 -> holder.kind.text = context.getResources().getString(R.string.offers)
                rewardTypeId == 3 -> holder.kind.text = context.getResources().getString(R.string.tickets)
            }
        }

        val expire: TextView = holder.expireIn

        val c: Calendar = Calendar.getInstance()
        val date3 = c.getTime()

        val myFormat = "yyyy-MM-dd HH:mm:ss"

        // endDate must start with the pattern's year-month-day hour:minute:second layout. On a
        // ParseException only the stack trace is printed, and the expiry text keeps whatever the
        // recycled row last showed.
        val sdf4 = SimpleDateFormat(myFormat, Locale.ENGLISH)
        try {
            val date = sdf4.parse(rewardsData[position].endDate)
            expire.text = getDateDifference(date3, date, context)
            println(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The lambda captures the entry read at bind time, so the listener gets the item this row
        // was bound to.
        holder.useItNow.setOnClickListener {
            onClickListener?.onItemClick(data)
        }

    }


    fun isList(isList: Boolean) {
        this.isList = isList
    }

    fun setPostData(data: ArrayList<ANRewardsData>) {
        // Appends rather than replaces, and changes the same list object that was passed to the
        // constructor.
        this.rewardsData.addAll(data)
        this.notifyDataSetChanged()
    }

    fun clearData() {
        rewardsData.clear()
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun useItNow(data: ANRewardsData)
        fun sendAsGift(data: ANRewardsData)
        fun onItemClick(data: ANRewardsData)
    }
}
