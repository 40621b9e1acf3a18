/*
 * Lists hash tag names in a RecyclerView. The adapter starts with no list and a count of 0.
 * setData installs a list and redraws every row. The inner view holder reads from whatever list
 * the adapter holds at the moment of binding.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.views.ANGothamBookTextView
import java.util.ArrayList

class ANHashTagListAdapter(val context: Context) : RecyclerView.Adapter<ANHashTagListAdapter.ANHashTagViewHolder>() {

    /**
     * This stays null until setData is called.
     */
    private var hashTagsList: ArrayList<HashTags>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ANHashTagViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.hash_tag_item, parent, false)
        return ANHashTagViewHolder(view)
    }

    override fun getItemCount(): Int {
        // While the list is null the count is 0, so bindView and its !! are never reached before
        // setData.
        return hashTagsList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ANHashTagViewHolder, position: Int) {
        holder.bindView(position)
    }

    fun setData(hashTag: ArrayList<HashTags>) {
        this.hashTagsList = hashTag
        // Every row is rebound, since the new list can differ in any position.
        notifyDataSetChanged()
    }

    inner class ANHashTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(position: Int) {
            val name = hashTagsList!![position].name
            // A null name leaves the text view showing whatever it held from its last binding.
            if (name != null) {
                itemView.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = name
            }
        }
    }
}
