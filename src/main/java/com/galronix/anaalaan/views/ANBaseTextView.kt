package com.galronix.anaalaan.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * Base of the app's font text views. A listener set with setOnLayoutListener hears every layout
 * pass, e.g. to check lineCount once the text has been laid out.
 */
open class ANBaseTextView : AppCompatTextView {
    private var onLayoutListener: OnLayoutListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Implement either form; both are called, the plain one first.
     */
    interface OnLayoutListener {
        fun onLayout() {}

        fun onLayout(textView: ANBaseTextView?) {}
    }

    fun setOnLayoutListener(onLayoutListener: OnLayoutListener?) {
        this.onLayoutListener = onLayoutListener
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        onLayoutListener?.onLayout()
        onLayoutListener?.onLayout(this)
    }
}
