/*
 * Shows a reward's cover image and name, and lets the user enter a code in an OTP field. When the
 * code is complete, it sends a claim request carrying the reward id and that code. The reward and
 * points data come from the fragment arguments and are read in onViewCreated before initViews, so
 * the views and the request can use them. A success status pops the back stack, starts a container
 * activity with the same data, finishes the current activity and sets a shared flag. A session-out
 * status logs out, and other statuses or network failures show a toast.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANRewardClimeRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.OtpView
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANUseMyRewardsConfirmCodeFragment : ANBaseFragment() {

    /**
     * Stays null when the argument is absent, and then the title, the image and the request id are
     * all null.
     */
    var rewardData: ANRewardsData? = null
    var reviewPointsData: ANRewardsDetailsResponse.Points? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_user_reward_code, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The serialized extras are cast back to their own types; this must happen before
        // initViews, which reads rewardData.
        arguments?.getSerializable(ANConstants.REWARD_DETAILS_DATA)?.let {
            rewardData = it as ANRewardsData?
        }
        arguments?.getSerializable(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA)?.let {
            reviewPointsData = it as ANRewardsDetailsResponse.Points?
        }
        initViews()
    }

    private fun initViews() {
        // requireView is usable here because this runs from onViewCreated, after the layout is
        // inflated.
        setListeners()

        ANUtils.setImageSize(activityContext, requireView().findViewById(R.id.cover_image), ANUtils.getDimen(activityContext, R.dimen.padding_small))
        requireView().findViewById<PorterShapeImageView>(R.id.cover_image)?.let {
            it.loadImage(rewardData?.coverImage)
        }
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.info_text_title)?.let {
            it.text = rewardData?.name
        }
    }

    private fun setListeners() {
        requireView().findViewById<OtpView>(R.id.otp).setCallback(object : OtpView.CallBack {
            // Fires with the full entered code; each completion builds and sends a new request.
            override fun onComplete(otp: String) {
                ANRewardClimeRequest().apply {
                    this.rewardId = rewardData?.id
                    this.merchant_pin = otp
                    climeReward(this)
                }
            }
        })
    }


    //Clime Reward
    private fun climeReward(request: ANRewardClimeRequest) {
        // Paired with requestDidFinish, which runs first in both callbacks whatever the outcome.
        requestDidStart()
        ANRetrofitClient.create(activityContext).rewardClime(request).enqueue(object : Callback<ANBaseResponse?> {
            override fun onFailure(call: Call<ANBaseResponse?>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANBaseResponse?>,
                response: Response<ANBaseResponse?>
            ) {
                requestDidFinish()
                // Retrofit gives a null body for unsuccessful HTTP responses, so those end here
                // without a toast.
                response.body()?.let {
                    when (it.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            this@ANUseMyRewardsConfirmCodeFragment.fragmentManager?.popBackStack()
                            loadReviewReward()
                            // Set after the new screen has been launched by loadReviewReward.
                            ANConstants.IS_CLAIM_RATE_UPDATED = true
                        }
                        ANApiConstants.SESSION_OUT_CODE ->
                            (activityContext as ANBaseActivity).logout()
                        else ->
                            showToast(it.message)
                    }
                }
            }
        })
    }


    /**
     * Passes on the same reward and points extras along with a title string and a fragment id,
     * then finishes the hosting activity so the claim screens are not left behind it.
     */
    fun loadReviewReward() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardData)
        intent.putExtra(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA, reviewPointsData)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 27)
        startActivity(intent)
        activityContext.finish()
    }

}
