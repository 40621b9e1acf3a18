/*
 * A RecyclerView adapter that always reports five rows, each inflated from the post-details item
 * layout. Binding sets nothing, so every row shows the layout exactly as inflated. The isMessage
 * flag is not read anywhere in this class.
 */
package com.galronix.anaalaan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R

class ANPostDetailsAdapter : RecyclerView.Adapter<ANPostDetailsAdapter.ViewHolder>() {

    var isMessage: Boolean = false

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_post_details_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

    }

    /**
     * The count is fixed and does not depend on any data.
     */
    override fun getItemCount(): Int = 5

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
