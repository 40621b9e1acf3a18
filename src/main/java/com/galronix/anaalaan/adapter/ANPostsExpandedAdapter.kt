/*
 * A RecyclerView adapter that always reports four rows, each inflated from the expanded
 * post-details layout. Nothing is bound per position, so every row shows only the layout's own
 * content.
 */
package com.galronix.anaalaan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R

class ANPostsExpandedAdapter : RecyclerView.Adapter<ANPostsExpandedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_post_details_expanded, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * The count is fixed, so changing the number of rows means editing this value.
     */
    override fun getItemCount(): Int = 4

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
