/*
 * Shows a settings menu whose header (picture, nickname, tier badge) comes from values cached in
 * ANPreference rather than from a request, and routes taps on its entries. onViewCreated fills the
 * header, then sets this fragment as the one click listener for five views. onClick dispatches on
 * the view id: it adds fragments over R.id.container on the back stack, launches
 * ANContainerActivity, or asks the activity to log out. onResume asks the activity to refresh the
 * tier and redraws the badge when the callback fires, so the badge can change after the first
 * draw.
 */
package com.galronix.anaalaan.fragment.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANNotificationSettingsFragment
import com.galronix.anaalaan.fragment.follow.ANFollowingAndFollowersFragment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

class ANProfileSettingsFragment : ANBaseFragment(), View.OnClickListener {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile_settings, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }


    /**
     * The picture is loaded only when a cached value exists. Otherwise the layout's own image
     * stays.
     */
    fun initViews() {
        ANPreference.getProfilePic(activityContext)?.let {
            requireView().findViewById<CircularImageView>(R.id.profile_pic)
                ?.let { imageView ->
                    loadImage(imageView, it)
                }
        }

        ANUtils.setValueToView(requireView().findViewById(R.id.my_user_name), ANPreference.getUserNickname(activityContext))
        setTierValue()
    }

    /**
     * The upgrade button is hidden before branching, and no branch shows it again. "== true"
     * treats a null preference as not higher tier. Tiers other than 1 or 2 leave the badge and
     * label unchanged.
     */
    private fun setTierValue() {
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_upgrade)?.visibility = View.GONE
        if (ANPreference.isHigherTier(activityContext) == true) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                ?.setImageResource(R.drawable.user_tier_three)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                ?.setText(resources.getString(R.string.leading_mebers))
        } else if (ANPreference.getTier(activityContext) == 1) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                ?.setImageResource(R.drawable.user_tier_one)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_upgrade)?.visibility =
                View.GONE
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                ?.setText(resources.getString(R.string.follow_up_members))
        } else if(ANPreference.getTier(activityContext) == 2) {
            requireView().findViewById<ImageView>(R.id.tier_image)
                ?.setImageResource(R.drawable.user_tier_two)
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.member_type)
                ?.setText(resources.getString(R.string.text_joint_member))
        }
    }

    private fun setListeners() {
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_upgrade).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_edit_profile_settings)
            .setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_privacy_notifications)
            .setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.btn_followers)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.logout_panel).setOnClickListener(this)
    }

    /**
     * All five views share this handler. Ids not listed here are ignored.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.btn_edit_profile_settings -> showEditProfilePage()
            R.id.btn_upgrade -> upgradeTier()
            R.id.btn_privacy_notifications -> {
                val intent = Intent(activityContext, ANContainerActivity::class.java)
                intent.putExtra(
                    "FRAGMENT_NAME",
                    resources.getString(R.string.privacy_and_notification)
                )
                // The title string and the number 12 go to ANContainerActivity as extras under
                // these two keys.
                intent.putExtra("FRAGMENT_ID", 12)
                startActivity(intent)
            }
            R.id.btn_followers -> {
                showFollowersListPage()
            }
            // The host activity must be an ANBaseActivity. It handles logout through its dialog.
            R.id.logout_panel -> {
                (activity as ANBaseActivity).logoutANDialog()
            }
        }
    }

    /**
     * add keeps this fragment underneath the new one, and the tag doubles as the back stack name,
     * so Back returns here.
     */
    private fun showEditProfilePage() {
        val fragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANEditProfileFragment(), "editProfileFragment")
            .addToBackStack("editProfileFragment").commit()
    }

    private fun showEditNotificationsSettigs() {
        val fragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
            R.id.container,
            ANNotificationSettingsFragment(),
            "notificationSettingsFrament"
        )
            .addToBackStack("notificationSettingsFrament")
    }

    /**
     * Same pattern as the edit page: the followers list is added over the container and Back
     * returns here.
     */
    private fun showFollowersListPage() {
        val fragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
            R.id.container,
            ANFollowingAndFollowersFragment(),
            "followingAndFollowersFragment"
        )
            .addToBackStack("followingAndFollowersFragment").commit()
    }

    /**
     * Runs on every resume, including the first one. The badge is redrawn from ANPreference only
     * once the activity reports an update.
     */
    override fun onResume() {
        super.onResume()
        (activityContext as ANBaseActivity).getTier(object : ANBaseActivity.TierUpdateCallback {
            override fun onTierUpdated() {
                setTierValue()
            }

        })
    }

    private fun upgradeTier() {
    }
}
