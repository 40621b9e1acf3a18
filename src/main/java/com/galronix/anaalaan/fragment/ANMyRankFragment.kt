/*
 * Shows the user's points, rank, tier, profile picture and referral code, loaded by one remote
 * call after the view exists. onViewCreated wires the click handlers first, then starts the
 * request. A success status reveals the scroll layout and passes the result to initViews, which
 * fills the screen and keeps the data in myPoints for clicks and onResume. A session-out status
 * logs out through the host ANBaseActivity, and other statuses or failures show a toast. onResume
 * re-renders from the cached data with a tier read from ANPreference when
 * ANConstants.IS_TIER_UPGRADED is set.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANMembershipUpgradeActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.ANMyPointDetailsResponse
import com.galronix.anaalaan.api.response.ANMyPointDetailsResponse.MyPoints
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.shareData
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANMyRankFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Null until the first successful response; until then the referral click shares nothing and
     * onResume has no tier to update.
     */
    private var myPoints: MyPoints? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the request starts, so the views respond while the data
        // loads; requireView works here because the view already exists.
        setOnClickListener()
        getMyRankDetails()
    }

    private fun getMyRankDetails() {
        // Every path through both callbacks calls requestDidFinish, keeping it paired with this
        // call.
        requestDidStart()
        ANRetrofitClient.create(activityContext).myPointDetails()
                .enqueue(object : Callback<ANMyPointDetailsResponse> {
                    override fun onFailure(call: Call<ANMyPointDetailsResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANMyPointDetailsResponse>, response: Response<ANMyPointDetailsResponse>) {
                        requestDidFinish()
                        // A null body ends the request with no toast and no screen change.
                        response.body()?.let { r ->
                            if (ANApiConstants.SUCCESS_CODE == r.statusCode) {
                                // The reply can arrive after the view is destroyed; returning here
                                // keeps requireView below from throwing IllegalStateException.
                                if (view == null) return@let
                                val data = r.data
                                (requireView().findViewById<NestedScrollView>(R.id.my_rank_layout))?.visibility = View.VISIBLE
                                initViews(data?.myPoints)
                            } else if (ANApiConstants.SESSION_OUT_CODE == r.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(r.message)
                            }
                        }
                    }
                })
    }

    private fun initViews(myPointsData: MyPoints?) {
        this.myPoints = myPointsData

        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.user_name).text = myPoints?.username

        requireView().findViewById<ImageView>(R.id.upload).visibility = View.GONE

        // isHigherTier takes precedence over tire; a tire other than 1 or 2, or null, leaves the
        // tier image and label as they were.
        if (myPoints?.isHigherTier == true) {
            requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_three)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.tier).text = resources.getString(R.string.leading_mebers)
        } else {
            when (myPoints?.tire) {
                1 -> {
                    requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_one)
                    requireView().findViewById<ImageView>(R.id.upload).visibility = View.GONE
                    requireView().findViewById<ANHelveticaNeueTextView>(R.id.tier).text = resources.getString(R.string.follow_up_members)
                }
                2 -> {
                    requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_two)
                    requireView().findViewById<ANHelveticaNeueTextView>(R.id.tier).text = resources.getString(R.string.text_joint_member)
                }
            }
        }

        loadImage(requireView().findViewById<CircularImageView>(R.id.profile_pic), myPoints?.profileImage)
        // Each "#" in the string resource becomes the points value: with 120 points every "#"
        // reads "120", and with null points it reads "null".
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points).text = getString(R.string.you_have_poin).replace("#", "${myPoints?.points}")
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.order).text = "${myPoints?.rank}"
        requireView().findViewById<TextView>(R.id.referral_code).text = myPoints?.referralCode
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.referrer_points).text = "${myPoints?.referrerPoints}"
    }

    private fun setOnClickListener() {
        requireView().findViewById<ImageView>(R.id.upload).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.upgrade_layout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.referral_code_points_layout)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch looks its view up again and matches by equality with the clicked view.
        when (v) {
            requireView().findViewById<ImageView>(R.id.upload) -> {
                upgradeTier()
            }
            requireView().findViewById<LinearLayout>(R.id.upgrade_layout) -> {
            }
            requireView().findViewById<RelativeLayout>(R.id.referral_code_points_layout) -> {
                // Copying the value into a local lets the null check smart-cast it for the replace
                // call.
                val referralCode = myPoints?.referralCode
                if (referralCode != null) {
                    // "XXXX" becomes the user's code and "@@@@" the share URL before the text goes
                    // to shareData.
                    shareData(activityContext, resources.getString(R.string.referral_code_share_text)
                            .replace("XXXX", referralCode)
                            .replace("@@@@", ANApiConstants.SHARE_URL))
                }
            }
        }
    }

    private fun upgradeTier() {
        startActivity(Intent(activityContext, ANMembershipUpgradeActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        // No new network call is made; the cached myPoints gets its tire from preferences and the
        // whole screen is redrawn from it.
        if (ANConstants.IS_TIER_UPGRADED) {
            myPoints?.apply {
                tire = ANPreference.getTier(activityContext)
            }
            initViews(myPoints)
        }
    }
}
