/*
 * Expands the how-to-use text when read-more is tapped. It hides read-more, lifts the line limit
 * and sets the shared flag so that HowToUseLayoutListener's delayed checks stop showing read-more
 * again.
 */
package com.galronix.anaalaan.fragment.rewards

import android.os.Handler
import android.view.View
import com.galronix.anaalaan.R
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import kotlin.jvm.internal.Ref

 internal class ReadMoreClickListener(
    private val fragment: ANRewardDetailsFragment,
    private val isReadMorePressed: Ref.BooleanRef
) :
        View.OnClickListener {

        override fun onClick(view: View?) {
            val readMore = fragment.requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)
            if (readMore != null) {
                readMore.visibility = View.GONE
            }
           val text = fragment.requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
            if (text != null) {
                text.maxLines = Integer.MAX_VALUE
            }

            // Set before the delayed block so that layout passes caused by the expansion already
            // see it.
            isReadMorePressed.element = true
            val handler = Handler()
            // After 100 ms, the full text from the fragment's reward details is assigned again and
            // redrawn; fragment.view may be null by then, so each lookup is null-safe.
            handler.postDelayed({ fragment.view?.findViewById<ANHelveticaNeueTextView>(R.id.howToUse)?.text = fragment.rewardDetails?.howToUse

                val howToUse = fragment.view?.findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
                if (howToUse != null) {
                    howToUse.invalidate()
                }
            }, 100)

        }
    }
