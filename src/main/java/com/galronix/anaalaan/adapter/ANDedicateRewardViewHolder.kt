/*
 * Holds no fields; the adapter finds child views through itemView on each bind.
 */
package com.galronix.anaalaan.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ANDedicateRewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}
