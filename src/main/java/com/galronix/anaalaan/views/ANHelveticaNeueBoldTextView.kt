/*
 * A text view in the bold Arabic Helvetica face. Each of the three constructors applies the font
 * after the base view is built. The font is read from assets on first use and reused from the
 * shared font cache after that, and the extra font padding is turned off.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.galronix.anaalaan.cache.ANCache

/**
 * Extends ANBaseTextView rather than the AppCompat view directly, so it keeps the layout listener
 * hook.
 */
class ANHelveticaNeueBoldTextView : ANBaseTextView {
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

    /**
     * The font is read from assets once and then taken from the shared cache, under its lock.
     */
    private fun setCustomFont() {
        synchronized(ANCache.sharedGCache.getFontCache()) {
            if (!ANCache.sharedGCache.getFontCache().containsKey("HelveticaNeueLTArabic-Bold")) {
                val tf = Typeface.createFromAsset(
                    context.assets,
                    "fonts/HelveticaNeueLTArabic-Bold.ttf"
                )
                ANCache.sharedGCache.setFontCache("HelveticaNeueLTArabic-Bold", tf)
            }
            // Style 0 is Typeface.NORMAL; the weight comes from the bold font file itself, not
            // from synthetic bolding.
            setTypeface(ANCache.sharedGCache.getFontCache()["HelveticaNeueLTArabic-Bold"] as Typeface?, 0)
            // Without font padding, the view's height follows the text's ascent and descent rather
            // than the font's wider bounds.
            includeFontPadding = false
        }
    }
}
