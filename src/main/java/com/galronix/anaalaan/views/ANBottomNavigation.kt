/*
 * A bar view that inflates a layout with five menu entries into itself and passes taps on those
 * entries to a single listener. Every constructor runs init, which inflates the layout, looks up
 * the five entries by id and registers this view as their click listener. A tap reaches onClick,
 * which hands the tapped view's id and the view to onItemClickListener. Callers therefore tell the
 * entries apart by the ids used in the layout.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.galronix.anaalaan.R

class ANBottomNavigation : LinearLayout, View.OnClickListener {

    constructor(context: Context) : super(context) {
        init()
        Log.e("ANBottomNavigation", "(context: Context)")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
        Log.e("ANBottomNavigation", "(context: Context, attrs: AttributeSet?)")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
        Log.e("ANBottomNavigation", "(context: Context, attrs: AttributeSet?, defStyleAttr: Int)")
    }

    private fun init() {
        // Because this is passed as the root, inflate attaches the layout's children to this view
        // and returns this view itself, so the cast below holds and the lookups search this view's
        // own children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_bottom_navigation, this)
        navigationItemViewGroup = view as ViewGroup
        // An id missing from the layout leaves its field null, and the safe calls in setListeners
        // then skip that entry.
        mMenu1 = navigationItemViewGroup?.findViewById(R.id.menu_1_layout)
        mMenu2 = navigationItemViewGroup?.findViewById(R.id.menu_2_layout)
        mMenu3 = navigationItemViewGroup?.findViewById(R.id.menu_3_layout)
        mMenu4 = navigationItemViewGroup?.findViewById(R.id.menu_4_layout)
        mMenu5 = navigationItemViewGroup?.findViewById(R.id.menu_5_layout)
        // Passing 0, 0 gives unspecified size specs, so children report their natural sizes; the
        // width logged next comes from layout, not from this pass, and is zero while the view is
        // still being built.
        navigationItemViewGroup?.measure(0, 0)
        Log.e("ANBottomNavigation", "width= $width")
        setListeners()
    }

    private fun setListeners() {
        mMenu1?.setOnClickListener(this)
        mMenu2?.setOnClickListener(this)
        mMenu3?.setOnClickListener(this)
        mMenu4?.setOnClickListener(this)
        mMenu5?.setOnClickListener(this)
    }

    private var navigationItemViewGroup: ViewGroup? = null
    private var mCurrentMenu: View? = null
    private var mMenu1: View? = null
    private var mMenu2: View? = null
    private var mMenu3: View? = null
    private var mMenu4: View? = null
    private var mMenu5: View? = null
    private var mMenu6: View? = null
    /**
     * Assigned by the owning screen; while it is null, taps on the entries are dropped.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onClick(v: View?) {
        if (onItemClickListener != null) {
            // The entry's view id is what lets the listener tell which menu was tapped.
            onItemClickListener?.onItemClick(v!!.id, v)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(menuId: Int, v: View)
    }

}
