/*
 * Loads the signed-in user's profile from the server and fills a read-only profile screen with it.
 * onViewCreated starts the request, wires the info tooltip and registers a local broadcast
 * receiver. A successful response reveals the scroll view and passes the returned ANUserData to
 * initViews. initViews fills the fields, caches the tier in ANPreference and sets the verification
 * and tier badges. The receiver flips the verification badge when BROADCAST_MOBILE_VERIFIED
 * arrives, and is unregistered in onDestroyView, so its registration lasts as long as the view.
 * refreshView lets callers run the fetch again.
 */
package com.galronix.anaalaan.fragment.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.register.ANOTPVerificationActivity
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getToolTipSpace
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.florent37.viewtooltip.ViewTooltip
import com.github.siyamed.shapeimageview.CircularImageView
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANMyProfileFragment : ANBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_my_profile, container, false)
        return root
    }


    /**
     * The request is only enqueued here, so its callback runs later. Listeners and the receiver
     * are attached right away because the view already exists; the fields stay unfilled until the
     * response arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getProfile()
        setListeners()
        initBroadCastIntent()
    }

    /**
     * Each view creation registers the receiver once, and onDestroyView removes it, so a recreated
     * view does not end up with two registrations.
     */
    private fun initBroadCastIntent() {
        LocalBroadcastManager.getInstance(activityContext)
            .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_MOBILE_VERIFIED))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(activityContext)
            .unregisterReceiver(broadCastReceiver)
    }


    /**
     * Updates the same two views as the verified branch of initViews, so a verification done
     * elsewhere shows here without another profile request.
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            // A null intent or action makes this comparison false, so nothing changes.
            if (intent?.action.equals(ANConstants.BROADCAST_MOBILE_VERIFIED)) {
                requireView().findViewById<ImageView>(R.id.is_verfied_img)?.setImageResource(
                    R.drawable.verified
                )
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.click_to_verify)?.visibility =
                    View.GONE
            }
        }
    }

    /**
     * Runs the full request again, including the loading state from requestDidStart.
     */
    fun refreshView() {
        getProfile()
    }

    /**
     * Called only from a successful response, after the view has been checked. The screen-tracking
     * event is sent on every load, refreshes included.
     */
    private fun initViews(userData: ANUserData) {
        ANFireBaseAnalytics.trackScreen(activityContext, "profile")
        // A non-empty image URL is loaded into the circle. An empty string or a null value both
        // fall back to the placeholder drawable.
        userData.profileImage?.let {
            if (it.isNotEmpty())
                requireView().findViewById<CircularImageView>(R.id.profile_pic)?.let { imageView ->
                    loadImage(imageView, it)
                }
            else requireView().findViewById<CircularImageView>(R.id.profile_pic)
                ?.setImageResource(R.drawable.edit_profile_settings)
        } ?: requireView().findViewById<CircularImageView>(R.id.profile_pic)
            ?.setImageResource(R.drawable.edit_profile_settings)
        ANUtils.setValueToView(
            requireView().findViewById(R.id.my_user_name),
            userData.nickName
        )
        ANUtils.setValueToView(
            requireView().findViewById(R.id.edit_text_name),
            userData.username
        )
        // Dial code and number are joined with no separator, for example "+971" and "501234567"
        // give "+971501234567".
        ANUtils.setValueToView(
            requireView().findViewById(R.id.edit_text_phone_number),
            userData.dailCode + userData.mobile
        )
        ANUtils.setValueToView(requireView().findViewById(R.id.email), userData.email)
        // Only an exact match with the first English gender entry shows the first localized label.
        // Any other value, null included, shows the second label, so both arrays must list genders
        // in the same order.
        val gender = userData.gender
        if (gender == resources.getStringArray(R.array.gender_array_english).toList()[0]) ANUtils.setValueToView(
            requireView().findViewById(R.id.gender_selection),
            resources.getStringArray(R.array.gender_array).toList()[0]
        ) else ANUtils.setValueToView(
            requireView().findViewById(R.id.gender_selection),
            resources.getStringArray(R.array.gender_array).toList()[1]
        )

        // The two patterns ask for a stored form such as "1990-05-21" to be shown as "21/05/1990".
        ANUtils.setValueToView(
            requireView().findViewById(R.id.dob),
            ANUtils.getDate(userData.dob, "yyyy-MM-dd", "dd/MM/yyyy")
        )
        // These three lookups require the response to carry the selected country, residence and
        // education objects.
        ANUtils.setValueToView(
            requireView().findViewById(R.id.nationality),
            userData.selectedCountry!!.name
        )
        ANUtils.setValueToView(
            requireView().findViewById(R.id.place_of_residence),
            userData.selectedResidence!!.name
        )
        ANUtils.setValueToView(
            requireView().findViewById(R.id.educational_level),
            userData.selectedEducation!!.name
        )

        // Income is written only when present, for example 5000 gives "5000 (AED)". When it is
        // null, the view keeps whatever text it already had.
        userData.monthlyIncome?.let {
            ANUtils.setValueToView(
                requireView().findViewById(R.id.monthly_income),
                "$it (AED)"
            )
        }
        // Caches the numeric tier so that ANProfileSettingsFragment can draw its badge from
        // preferences without a request.
        ANPreference.setTier(activityContext, userData.tire)
        // The listener is replaced on each load, so it always captures the latest userData. The
        // OTP screen receives that data as a Serializable together with a flag saying it was
        // opened from the profile.
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.click_to_verify)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(activityContext, ANOTPVerificationActivity::class.java)
                    intent.putExtra("USER_DATA", userData as Serializable);
                    intent.putExtra("is_from_profile", true);
                    startActivity(intent)
                }

            })
        // The verified icon and the "click to verify" link are set together, so the link is
        // visible only while the mobile number is unverified.
        if (userData.verifiedMobile) {
            requireView().findViewById<ImageView>(R.id.is_verfied_img)?.setImageResource(
                R.drawable.verified
            )
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.click_to_verify)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.click_to_verify)?.visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.is_verfied_img)?.setImageResource(
                R.drawable.unverified
            )
        }

        // higherTier is checked first and overrides the numeric tier. With higherTier false and a
        // tier other than 1 or 2, the badge and label keep their previous state.
        if (userData.higherTier) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                .setImageResource(R.drawable.user_tier_three)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                .setText(resources.getString(R.string.leading_mebers))
        } else if (userData.tire == 1) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                .setImageResource(R.drawable.user_tier_one)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                .setText(resources.getString(R.string.follow_up_members))
        } else if (userData.tire == 2) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                .setImageResource(R.drawable.user_tier_two)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                .setText(resources.getString(R.string.text_joint_member))
        }
    }

    private fun setListeners() {
        // Computed once when the listeners are set up. It is passed negated to distanceWithView so
        // the tooltip sits closer to the icon.
        val px = getToolTipSpace(activityContext, 2.3)
        // space between Text and view to place tooltip
        requireView().findViewById<ImageView>(R.id.info_img)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The tooltip closes after 3000 ms or on a tap, whichever comes first.
                    ViewTooltip.on(
                        this@ANMyProfileFragment, requireView().findViewById<ImageView>(
                            R.id.info_img
                        )
                    )
                        .autoHide(true, 3000)
                        .clickToHide(true).align(ViewTooltip.ALIGN.CENTER)
                        .position(ViewTooltip.Position.RIGHT)
                        .text(resources!!.getString(R.string.text_can_change_onece))
                        .textColor(ANUtils.getColor(activityContext, R.color.black))
                        .color(ANUtils.getColor(activityContext, R.color.white))
                        .corner(10).arrowWidth(15).arrowHeight(15)
                        .distanceWithView(-px)
                        .show()
                }

            })
    }

    /**
     * requestDidStart and requestDidFinish bracket the call. Both callbacks call requestDidFinish
     * first, so the loading state ends on success, failure or an error status.
     */
    private fun getProfile() {
        requestDidStart()
        val service = ANRetrofitClient.create(activityContext)
        val call = service.userProfile()
        call.enqueue(object : Callback<ANUserDataResponse> {
            override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserDataResponse>,
                response: Response<ANUserDataResponse>,
            ) {
                requestDidFinish()
                // Retrofit gives a null body for unsuccessful HTTP responses. In that case nothing
                // is shown beyond the ended loading state.
                val body = response.body()
                body?.let {
                    when (it.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            it.data?.let {
                                // The response can arrive after the view is destroyed. Because let
                                // is inline, this return leaves onResponse entirely, before any
                                // view lookup.
                                if (view == null) return
                                requireView().findViewById<ScrollView>(R.id.my_profile_layout)
                                    ?.visibility =
                                    View.VISIBLE
                                initViews(it)
                            }
                        }
                        // An expired session shows the server message and then logs out through
                        // the hosting activity.
                        ANApiConstants.SESSION_OUT_CODE -> {
                            showToast(body.message)
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> showToast(body.message)
                    }
                }
            }

        })
    }

}
