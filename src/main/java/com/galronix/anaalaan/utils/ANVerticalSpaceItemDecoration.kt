/*
 * Puts a fixed gap under each RecyclerView row except the adapter's final item.
 */
package com.galronix.anaalaan.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [space] pixels below every row but the last.
 */
class ANVerticalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: with 5 items, positions 0 to 3 get the gap and position 4 does not; with no
        // adapter the target is -1.
        if (parent.getChildAdapterPosition(view) != (parent.adapter?.itemCount ?: 0) - 1) {
            outRect.bottom = space
        }
    }
}
