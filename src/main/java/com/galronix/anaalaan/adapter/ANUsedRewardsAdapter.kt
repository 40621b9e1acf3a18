/*
 * Lists used rewards, one row each, showing the name, the points spent, the reformatted purchase
 * date and a read-only rating bar. The adapter keeps the same ArrayList it was given, and
 * setPostData appends to it before redrawing all rows. A row tap sends its reward to the listener
 * set through setAdapterCallaback.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import androidx.recyclerview.widget.RecyclerView

class ANUsedRewardsAdapter(val context: Context, private var rewardsData: ArrayList<ANRewardsData>) : RecyclerView.Adapter<UsedRewardsViewHolder>() {
    private var isList: Boolean = false
    private var onClickListener: OnClickListener? = null

    fun setAdapterCallaback(listener: OnClickListener) {
        this.onClickListener = listener
    }

    override fun getItemCount(): Int {
        return rewardsData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsedRewardsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.used_rewards_list_adapter,parent,false)
        return UsedRewardsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: UsedRewardsViewHolder, position: Int) {
        val data = rewardsData[position]
        holder.rewardName.text =rewardsData[position].name
        holder.usedPoints.text = rewardsData[position].requiredPoints?.toString()
        // The stored purchase date is passed to ANUtils.getDate with its stored pattern and the
        // day/month/year display pattern.
        holder.purchaseDate.text=ANUtils.getDate(data.purchaseDate, "yyyy-MM-dd hh:mm:ss", "dd/MM/yyyy")
        // Hiding the rate-it-now control and making the bar an indicator means a used reward only
        // shows its stored rating. A null rating shows as zero stars.
        holder.rateItNow.setVisibility(View.GONE)
        holder.ratingBar.setIsIndicator(true)
        holder.ratingBar.rating =
            data.rating?.toFloat() ?: 0f
        holder.itemView.setOnClickListener { onClickListener?.onItemClick(data) }

    }
    fun isList(list: Boolean) {
        isList = list
    }

    interface OnClickListener {
        fun onItemClick(data: ANRewardsData)
        fun rateNow(data: ANRewardsData, rating: Float)
    }

    /**
     * This appends rather than replaces, so passing the same page twice duplicates its rows.
     * notifyDataSetChanged then rebinds every row.
     */
    fun setPostData(data: ArrayList<ANRewardsData>) {
        rewardsData.addAll(data)
        notifyDataSetChanged()
    }

}
