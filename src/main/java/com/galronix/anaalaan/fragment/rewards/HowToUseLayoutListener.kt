/*
 * After each layout of the how-to-use text, shows the read-more view if the text spans more than
 * three lines and read-more has not been pressed. The flag is shared with ReadMoreClickListener.
 * The check runs 100 ms later on a handler bound to the calling thread, and it looks the view up
 * again because the view may be gone by then.
 */
package com.galronix.anaalaan.fragment.rewards

import android.os.Handler
import android.view.View
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANBaseTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import kotlin.jvm.internal.Ref

class HowToUseLayoutListener(
    private val fragment: ANRewardDetailsFragment,
    private val isReadMorePressed: Ref.BooleanRef
) : ANBaseTextView.OnLayoutListener {

    override fun onLayout() {
        val text = fragment.requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
        if (text.lineCount > 3) {
            val handler = Handler()
            handler.postDelayed({
                if (!isReadMorePressed.element) {
                    val readMore = (fragment.view?.findViewById<ANHelveticaNeueTextView>(R.id.readMore))
                    if (readMore != null) {
                        readMore.visibility = View.VISIBLE
                    }
                }
            }, 100)
        }
    }
}
