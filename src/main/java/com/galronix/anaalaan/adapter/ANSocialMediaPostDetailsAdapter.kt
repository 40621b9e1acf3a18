/*
 * Fills a RecyclerView with a fixed number of rows inflated from the post-details item layout.
 * onBindViewHolder sets nothing, so every row shows the layout exactly as inflated.
 */
package com.galronix.anaalaan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R

class ANSocialMediaPostDetailsAdapter : RecyclerView.Adapter<ANSocialMediaPostDetailsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.adapter_social_media_post_details_item, viewGroup, false)
        )
    }

    /**
     * The count is a constant, not tied to any data, so it always produces five identical rows.
     */
    override fun getItemCount() = 5

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

    }

    //holds the views of one list item
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
