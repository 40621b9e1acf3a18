/*
 * Edit field that takes the regular Arabic Helvetica face from the shared font cache when it is
 * built. When inflated from XML, it also reads two icon resource ids. After that, each text change
 * resets the text color and may replace the start compound drawable. The code-only constructor
 * reads no attributes, so both ids stay 0 and the icon is never swapped.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.galronix.anaalaan.R
import com.galronix.anaalaan.cache.ANCache

/**
 * Edit text in the regular Helvetica font whose start icon shows activeImage while it holds text
 * and inactiveImage while empty (both from XML, styleable ANHelveticaNeueLTEditText).
 */
class ANHelveticaNeueLTEditText : AppCompatEditText {
    /**
     * 0 means "not given": getResourceId returns its default 0 when the attribute is absent.
     */
    private var activeImage = 0
    private var inactiveImage = 0
    /**
     * Null until the first text change, so that change always applies an icon, when both are set,
     * whether or not the field holds text.
     */
    private var isActive: Boolean? = null

    constructor(context: Context) : super(context) {
        setCustomFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setCustomFont()
        readAttribute(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setCustomFont()
        readAttribute(attrs)
    }

    private fun readAttribute(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ANHelveticaNeueLTEditText)
        // Positions 0 and 1 of the styleable array are read as the active and inactive image.
        activeImage = array.getResourceId(0, 0)
        inactiveImage = array.getResourceId(1, 0)
        // Returns the TypedArray to the shared pool; it must not be read after this.
        array.recycle()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Example: typing "5" into an empty field passes true; deleting it again passes false.
        setActiveInactiveImage(!text.isNullOrEmpty())
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    /**
     * Reapplies the text color on every change; swaps the icon only when the text goes between
     * empty and non-empty, and only when both images were given.
     */
    private fun setActiveInactiveImage(active: Boolean) {
        // Comes before the early return, so the color is reset even when no icons are configured.
        setTextColor(ContextCompat.getColor(context, R.color.text_color))
        // Example: with both images set, typing "a" then "b" swaps on "a" only; "b" returns here
        // because isActive is already true.
        if (activeImage == 0 || inactiveImage == 0 || isActive == active) return
        isActive = active
        // Only the start slot changes; the top, end and bottom drawables are carried over from the
        // current relative set.
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(context, if (active) activeImage else inactiveImage),
            compoundDrawablesRelative[1],
            compoundDrawablesRelative[2],
            compoundDrawablesRelative[3]
        )
    }

    private fun setCustomFont() {
        synchronized(ANCache.sharedGCache.getFontCache()) {
            if (!ANCache.sharedGCache.getFontCache().containsKey("HelveticaNeueLTArabic-Roman")) {
                val tf = Typeface.createFromAsset(
                    context.assets,
                    "fonts/HelveticaNeueLTArabic-Roman.ttf"
                )
                ANCache.sharedGCache.setFontCache("HelveticaNeueLTArabic-Roman", tf)
            }
            // Style 0 is NORMAL, and dropping the font padding keeps the field's height to the
            // text's own ascent and descent.
            setTypeface(ANCache.sharedGCache.getFontCache()["HelveticaNeueLTArabic-Roman"] as Typeface?, 0)
            includeFontPadding = false
        }
    }
}
