/*
 * Text view built on ANBaseTextView; every constructor switches it to the bundled Dubai Bold font
 * with no extra font padding.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.galronix.anaalaan.cache.ANCache

class ANDubaiBoldTextView : ANBaseTextView {
    constructor(context: Context) : super(context) {
        setCustomFont()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setCustomFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setCustomFont()
    }

    private fun setCustomFont() {
        // Holding the cache map's lock makes the check and the insert one step, so concurrent
        // views don't both read the asset.
        synchronized(ANCache.sharedGCache.getFontCache()) {
            // This uses the same key as ANDubaiBoldEditText, so whichever view loads first
            // supplies the typeface for both.
            if (!ANCache.sharedGCache.getFontCache().containsKey("dubai_bold")) {
                val tf = Typeface.createFromAsset(
                    context.assets,
                    "fonts/dubai_bold.ttf"
                )
                ANCache.sharedGCache.setFontCache("dubai_bold", tf)
            }
            setTypeface(ANCache.sharedGCache.getFontCache()["dubai_bold"] as Typeface?, 0)
            includeFontPadding = false
        }
    }
}
