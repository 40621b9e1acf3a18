/*
 * Shows a valid ticket-type reward and lets the user either open its tickets in a container
 * activity or navigate to its location. Two serializable arguments are read: the ticket list under
 * TICKET_DATA and the reward under REWARD_DETAILS_DATA. Only the reward fills the views; the
 * ticket list is just kept so it can be passed on. initViews hides both action containers and
 * shows one chosen by collect_method_id: email shows the ticket button and store shows the map
 * button. Listeners are set before any data arrives, so clicks use whatever fields hold at click
 * time.
 */
package com.galronix.anaalaan.fragment.rewards

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRatingBar

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.navigate
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.formatDateFromDateString
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

import java.io.Serializable

class ANRewardValidTicketDetailsFragment : ANBaseFragment(), View.OnClickListener {

    var rewardData: ANRewardsData? = null
    /**
     * Never displayed here; kept only so it can be put into the intent opened by the view-ticket
     * button.
     */
    var ticketData: ArrayList<ANRewardsDetailsResponse.Ticket>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_valid_ticket_reward_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        arguments?.let { bundle ->
            (bundle.getSerializable(ANConstants.TICKET_DATA) as ArrayList<ANRewardsDetailsResponse.Ticket>?)?.let {
                ticketData = it
            }
        }
        // Runs after the ticket list is read, so both fields are set before the views are filled;
        // the two arguments are read independently, and either may be missing.
        arguments?.let { bundle ->
            (bundle.getSerializable(ANConstants.REWARD_DETAILS_DATA) as ANRewardsData?)?.let {
                rewardData = it
                initViews(rewardData)
            }
        }
    }

    private fun initViews() {
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.viewTicketButton)
            ?.setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.viewOnMapButton)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.viewTicketButton -> {
                // The extras carry a title, TICKET_FRAGMENT as the fragment id, and both data
                // objects cast to Serializable?; a missing list or reward is added as a null
                // extra.
                val intent = Intent(activityContext, ANContainerActivity::class.java)
                intent.putExtra(
                    "FRAGMENT_NAME",
                    resources.getString(R.string.my_rewards_title)
                )
                intent.putExtra("FRAGMENT_ID", ANConstants.TICKET_FRAGMENT)
                intent.putExtra(ANConstants.TICKET_DATA, ticketData as Serializable?)
                intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardData as Serializable?)
                startActivity(intent)
            }
            R.id.viewOnMapButton -> {
                // Latitude and longitude are converted to Double and passed as null when the
                // reward or either coordinate is missing.
                navigate(activityContext, rewardData?.latitude?.toDouble(), rewardData?.longitude?.toDouble())
            }
        }
    }

    /**
     * Does nothing for a null reward, so parent_layout keeps its layout visibility in that case.
     */
    fun initViews(anRewardsData: ANRewardsData?) {
        anRewardsData?.let {
            requireView().findViewById<RelativeLayout>(R.id.parent_layout)?.visibility = View.VISIBLE
            ANUtils.setImageSize(
                activityContext,
                requireView().findViewById<ImageView>(R.id.cover_image),
                ANUtils.getDimen(activityContext, R.dimen.padding_small)
            )
            requireView().findViewById<ImageView>(R.id.cover_image)?.loadImage(it.coverImage)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.title)?.text = it.name
            requireView().findViewById<AppCompatRatingBar>(R.id.ratingBar).rating =
                it.rating?.toFloat() ?: 0f
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.description).text =
                it.description
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse).text =
                it.howToUse
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.location)?.text =
                it.areaDisplayName
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.ratingText).text =
                it.totalRating?.toString()
            // Shows an abbreviated weekday followed by day/month/year, and is empty when startDate
            // is null or does not parse.
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date).text =
                it.startDate?.toDate()?.formatTo("EEE dd/MM/yyyy")
            // Reparses the full start timestamp with the pattern "yyyy-MM-dd HH:mm:ss" and keeps
            // only the 12-hour time; for example, a time part of 14:05:00 becomes 2:05 PM.
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date_time).text =
                formatDateFromDateString("yyyy-MM-dd HH:mm:ss", "h:mm a", it.startDate.toString())
            // Uses a different pattern from the start date: year first, then the abbreviated month
            // name and the day.
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.expiry_date).text =
                it.endDate?.toDate()?.formatTo("yyyy MMM dd")

            // Both containers are hidden before the switch, so at most one action button shows; a
            // null or unknown collect method leaves both hidden.
            requireView().findViewById<LinearLayout>(R.id.viewOnMapButton_Caontainer)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.viewTicketButtonContainer)?.visibility = View.GONE

            when (it.collect_method_id?.toInt()) {
                ANConstants.TICKET_COLLECT_METHOD_EMAIL -> {
                    requireView().findViewById<LinearLayout>(R.id.viewTicketButtonContainer)
                        ?.visibility = View.VISIBLE
                }
                ANConstants.TICKET_COLLECT_METHOD_STORE -> {
                    requireView().findViewById<LinearLayout>(R.id.viewOnMapButton_Caontainer)
                        ?.visibility = View.VISIBLE
                }
            }
        }
    }
}
