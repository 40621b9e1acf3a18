/*
 * Text view built on ANBaseTextView; every constructor switches it to the bundled Gotham Book font
 * with no extra font padding.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.galronix.anaalaan.cache.ANCache

class ANGothamBookTextView : ANBaseTextView {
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
        // The missing-key check and the insert happen under one lock on the shared cache map, so
        // later views reuse the stored typeface.
        synchronized(ANCache.sharedGCache.getFontCache()) {
            if (!ANCache.sharedGCache.getFontCache().containsKey("Gotham-Book")) {
                val tf = Typeface.createFromAsset(
                    context.assets,
                    "fonts/Gotham-Book.otf"
                )
                ANCache.sharedGCache.setFontCache("Gotham-Book", tf)
            }
            setTypeface(ANCache.sharedGCache.getFontCache()["Gotham-Book"] as Typeface?, 0)
            // Turning off font padding drops the extra space above and below the text that the
            // font would otherwise add.
            includeFontPadding = false
        }
    }
}
