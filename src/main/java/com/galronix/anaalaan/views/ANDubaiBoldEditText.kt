/*
 * An edit text that always draws in the bundled Dubai Bold font. When it is given two drawable
 * resources through XML, it shows one drawable while the field is empty and the other once text is
 * entered. Every constructor applies the font through the shared font cache, and the two
 * constructors that take attributes then read the drawable ids. Each text change goes through
 * onTextChanged to setActiveInactiveImage. Two flags there make sure the drawable is replaced only
 * when the text crosses between empty and non-empty.
 */
package com.galronix.anaalaan.views

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.galronix.anaalaan.R
import com.galronix.anaalaan.cache.ANCache
import com.galronix.anaalaan.utils.ANUtils

class ANDubaiBoldEditText : AppCompatEditText {
    /**
     * Drawable id shown while the field has text; 0 means it was not given, which disables the
     * swap.
     */
    private var activeImage = 0
    /**
     * Drawable id shown while the field is empty; 0 also disables the swap.
     */
    private var inactiveImage = 0
    /**
     * These two flags record which drawable is applied, so repeated changes in the same state
     * don't reload it; after any swap exactly one of them is true.
     */
    private var isActiveImageSet = false
    private var isInactiveImageSet = false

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
        // Indexes 0 and 1 of this styleable are read as the active and inactive ids, defaulting to
        // 0; recycle must come only after both reads.
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.ANHelveticaNeueLTEditText);
        activeImage = array.getResourceId(0, 0);
        inactiveImage = array.getResourceId(1, 0);
        array.recycle();
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // A null text becomes the string "null" here and so counts as non-empty.
        setActiveInactiveImage(text.toString());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private fun setActiveInactiveImage(text: String) {
        // The colour is reset on every change and before the id check, so it applies even when no
        // drawables were configured.
        setTextColor(ANUtils.getColor(context, R.color.text_color))
        if (activeImage == 0 || inactiveImage == 0)
            return;
        if (text.isNotEmpty()) {
            if (!isActiveImageSet) {
                isActiveImageSet = true
                isInactiveImageSet = false
                // From API 17 the image goes into the start slot, index 0 of the relative array;
                // on older versions it goes into index 2, the right slot; the other three slots
                // are kept as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            context,
                            activeImage
                        ),
                        compoundDrawablesRelative[1],
                        compoundDrawablesRelative[2],
                        compoundDrawablesRelative[3]
                    );
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(
                        compoundDrawables[0],
                        compoundDrawables[1],
                        ContextCompat.getDrawable(
                            context,
                            activeImage
                        ),
                        compoundDrawables[3]
                    );
                }
            }

        } else {
            // Example: typing "a" into an empty field sets the active flag and swaps once; typing
            // "b" finds the flag set and skips; deleting both characters swaps back to the
            // inactive image.
            if (!isInactiveImageSet) {
                isActiveImageSet = false;
                isInactiveImageSet = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            context,
                            inactiveImage
                        ),
                        compoundDrawablesRelative[1],
                        compoundDrawablesRelative[2],
                        compoundDrawablesRelative[3]
                    );
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(
                        compoundDrawables[0],
                        compoundDrawables[1],
                        ContextCompat.getDrawable(
                            context,
                            inactiveImage
                        ),
                        compoundDrawables[3]
                    );
                }
            }
        }
    }

    /**
     * Reads the font file from assets only when the shared cache lacks the key, stores it there,
     * then applies it with style 0, the normal style; the check and the store run under one lock
     * on the cache map.
     */
    private fun setCustomFont() {
        synchronized(ANCache.sharedGCache.getFontCache()) {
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
