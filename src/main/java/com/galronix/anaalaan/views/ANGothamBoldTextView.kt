/*
 * Text view built on ANBaseTextView; every constructor switches it to the bundled Gotham Bold font
 * with no extra font padding.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.galronix.anaalaan.cache.ANCache

class ANGothamBoldTextView : ANBaseTextView {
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
        // the asset file is read only when the key is absent.
        synchronized(ANCache.sharedGCache.getFontCache()) {
            if (!ANCache.sharedGCache.getFontCache().containsKey("Gotham-Bold")) {
                val tf = Typeface.createFromAsset(
                    context.assets,
                    "fonts/Gotham-Bold.otf"
                )
                ANCache.sharedGCache.setFontCache("Gotham-Bold", tf)
            }
            // Style 0 is the normal style; the bold look comes from the font file itself.
            setTypeface(ANCache.sharedGCache.getFontCache()["Gotham-Bold"] as Typeface?, 0)
            includeFontPadding = false
        }
    }
}
