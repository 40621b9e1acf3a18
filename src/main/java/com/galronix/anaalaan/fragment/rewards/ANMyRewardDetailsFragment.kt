/*
 * Inflates the reward details screen and registers itself as click handler for the location and
 * get-it-now views, though onClick only tests for location. The private helpers form a chain. A
 * confirmation dialog's show-voucher button opens a reward-claimed dialog, and that dialog's OK
 * button adds a ticket details fragment. A separate helper adds the reviews fragment. Both
 * fragment helpers add on top of R.id.container in the hosting activity and push onto the back
 * stack, so Back returns here. View lookups go through requireView, so they work only between
 * onViewCreated and view destruction.
 */
package com.galronix.anaalaan.fragment.rewards

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

class ANMyRewardDetailsFragment : ANBaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.my_reward_details_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after inflation so requireView in the helpers has a view to search.
        initViews()
    }

    private fun initViews() {
        setReviews()
        setListeners()
    }

    private fun setListeners() {
        // Both views route to this fragment's onClick, which tells them apart by comparing against
        // a fresh findViewById result.
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.location).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.getItNow)
            .setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ANHelveticaNeueTextView>(R.id.location)) {
            // Taps on the location view trigger no action
        }
    }

    private fun showViewMore() {
        // add rather than replace keeps this fragment underneath, and the tag doubles as the back
        // stack entry name, so popping returns here.
        activityContext.supportFragmentManager.beginTransaction().add(
            R.id.container,
            ANRewardReviewsFragment(), "ANRewardReviewsFragment"
        )
            .addToBackStack("ANRewardReviewsFragment").commit()
    }

    private fun showConfirmationDialog() {

        val dialog = Dialog(activityContext)
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable: Back and outside taps do nothing, so the dialog's buttons are the only
        // way out.
        dialog.setCancelable(false)

        val wm = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val screenHeight = size.y
        // Sizes are in pixels from the default display, so a 1080x1920 screen gives a 1060x1840
        // dialog.
        val width = screenWidth - 20
        val height = screenHeight - 80
        val lp = WindowManager.LayoutParams()

        // Copy the current attributes first so only width and height change.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        lp.height = height
        dialog.window!!.attributes = lp

        val showVoucher = dialog.findViewById<View>(R.id.showVoucher)
        showVoucher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismiss before opening the next dialog so the two are never stacked.
                dialog.dismiss()
                showRewardClaimedDialog()
            }

        })
        val itWasNotme = dialog.findViewById<View>(R.id.itWasNotme)
        itWasNotme.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }

        })
        if (!dialog.isShowing) dialog.show()

    }

    private fun showRewardClaimedDialog() {

        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)

        val wm = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val screenHeight = size.y
        val width = screenWidth - 20
        val height = screenHeight - 80
        val lp = WindowManager.LayoutParams()

        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        lp.height = height
        dialog.window!!.attributes = lp

        val tvHeading = dialog.findViewById<TextView>(R.id.message)
        tvHeading.text = getString(R.string.you_have_a_new_voucher)

        val image = dialog.findViewById<ImageView>(R.id.image)
        image.setImageResource(R.drawable.ic_reward_claimed)

        dialog.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dialog.dismiss()
                showTicketDetailsPage()
            }
        })

        if (!dialog.isShowing)
            dialog.show()
    }

    private fun showTicketDetailsPage() {
        activityContext.supportFragmentManager.beginTransaction().add(
            R.id.container,
            ANRewardTicketDetailsFragment(), "ANRewardTicketDetailsFragment"
        )
            .addToBackStack("ANRewardTicketDetailsFragment").commit()
    }

    private fun setReviews() {

    }
}
