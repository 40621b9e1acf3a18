/*
 * Shows hash tags as a grid of checkboxes. The checked state is kept by position in
 * checkedPositions rather than in the views, so a recycled cell shows the right state for its new
 * position. onTagChecked runs only when a box becomes checked, never when it is unchecked.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.HashTags
import java.util.ArrayList

class ANFilterGridAdapter(private val context: Context, private val hashTagList: ArrayList<HashTags>) : BaseAdapter() {
    private var onTagChecked: (() -> Unit)? = null

    /** The checked cells' positions, also of cells that have no view at the moment. */
    val checkedPositions = mutableSetOf<Int>()

    fun setOnTagCheckedListener(onTagChecked: (() -> Unit)?) {
        this.onTagChecked = onTagChecked
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = view ?: inflater.inflate(R.layout.grid_item, null)
        val cb = view?.findViewById<View>(R.id.hash_tag_name) as CheckBox
        // The tag carries the hash tag's id, while the text shows its name.
        cb.tag = hashTagList[position].id
        cb.text = hashTagList[position].name
        // Clearing the old listener first stops the previous binding's listener from firing on the
        // isChecked change below, which would add or remove a stale position.
        cb.setOnCheckedChangeListener(null)
        cb.isChecked = checkedPositions.contains(position)
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) checkedPositions.add(position) else checkedPositions.remove(position)
            if (isChecked) {
                onTagChecked?.invoke()
            }
        }
        return view
    }

    /**
     * This returns the position, not the HashTags at that position.
     */
    override fun getItem(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return hashTagList.size
    }

}
