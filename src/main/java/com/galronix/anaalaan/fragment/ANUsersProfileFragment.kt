/*
 * Shows one user's profile, starting from an ANUserData passed in the fragment arguments and then
 * replaced by the copy the server returns. onCreate reads the arguments, and onViewCreated adjusts
 * the host activity's header, attaches click listeners and requests the profile, whose data
 * setData writes into the views. Follow and unfollow calls switch the follow controls, update
 * userData.isFollowing and send a local broadcast whose action string also comes from the
 * arguments. The chat action creates a channel with the current chat user and opens
 * ANLiveChatActivity, and the returned result copies firstMessage back into userData. userData
 * must be set before onViewCreated, because the profile request and every action read it with !!.
 */
package com.galronix.anaalaan.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.chat.ANLiveChatActivity
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANGothamBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView
import io.caltevia.sdk.BaseChannel
import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException
import io.caltevia.sdk.GroupChannel
import java.util.Objects
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANUsersProfileFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Filled from the "USER_DATA" argument in onCreate, then replaced by the server's copy in
     * setData, so later clicks act on the fetched data.
     */
    var userData: ANUserData? = null
    /**
     * Used as the action of the follow and unfollow broadcasts; stays null when the BROADCAST_DATA
     * argument is absent.
     */
    var broadCastData: String? = null
    /**
     * Kept in a field so the dialog callbacks can dismiss the same instance they were shown from.
     */
    var dialog: ANDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_users_profile, container, false)
    }

    /**
     * Only reads arguments; a missing key leaves the matching field null rather than clearing an
     * existing value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            val data = bundle.getSerializable("USER_DATA")
            if (data != null) {
                // The value under "USER_DATA" must be an ANUserData, since the as cast throws a
                // ClassCastException for any other type.
                userData  = data as ANUserData
            }
            val broadCast = bundle.getString(ANConstants.BROADCAST_DATA)
            if (broadCast != null) {
                broadCastData  = broadCast
            }
        }
    }

    /**
     * Listeners are attached before the profile request, so the controls can be clicked while only
     * the argument data is in userData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
        getUserDetails()
    }

    /**
     * Changes views of the host activity, not of this fragment's layout: the header container is
     * hidden and doted_menu is shown with the options_white image.
     */
    fun initViews() {
        val headerContainer = activityContext.findViewById<View>(R.id.header_container)
        headerContainer.visibility = View.GONE
        val dotedMenu        = activityContext.findViewById<ImageView>(R.id.doted_menu)
        dotedMenu.visibility = View.VISIBLE
        activityContext.findViewById<ImageView>(R.id.doted_menu).setImageResource(R.drawable.options_white)
    }

    /**
     * Stores the fetched user first, so clicks handled after this use the server copy rather than
     * the argument copy.
     */
    private fun setData(userData: ANUserData) {
        this.userData               = userData
        val profilePic              = requireView().findViewById<CircularImageView>(R.id.profile_pic)
        profilePic.loadImage(userData.profileImage)
        ANUtils.setValueToView(requireView().findViewById<ANGothamBoldTextView>(R.id.user_name), userData.username)
        ANUtils.setValueToView(requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points), userData.points.toString())
        ANUtils.setValueToView(requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.location), userData.selectedResidence?.name)

        // higherTier is checked before tire, so it wins; for example higherTier false and tire 2
        // gives user_tier_two, while a tire of 0 or 3 with higherTier false leaves the tier image
        // and text as they were.
        if (userData.higherTier) {
            requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_three)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.membershipTire).text = resources.getString(R.string.leading_mebers)
        } else if (userData.tire == 1) {
            requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_one)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.membershipTire).text = resources.getString(R.string.follow_up_members)
        } else if (userData.tire == 2) {
            requireView().findViewById<ImageView>(R.id.tire_image).setImageResource(R.drawable.user_tier_two)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.membershipTire).text = resources.getString(R.string.text_joint_member)
        }

        // The ids are compared ignoring case, and a match means the profile is the signed-in
        // user's own, so both the follow button and the following container are hidden.
        if (ANPreference.getUserId(activityContext).equals(userData.id, true)) {
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.follow).visibility =  View.GONE
            requireView().findViewById<LinearLayout>(R.id.following_container).visibility = View.GONE
        } else if (userData.isFollowing) {
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.follow).visibility =  View.GONE
            requireView().findViewById<LinearLayout>(R.id.following_container).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.follow).visibility =  View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.following_container).visibility = View.GONE
        }

        // The profile layout is made visible only here, once server data has been written into it.
        requireView().findViewById<CoordinatorLayout>(R.id.profileLayout).visibility = View.VISIBLE
    }

    private fun setListeners() {
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.follow).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.chatLayout).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.chat).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.following).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.followingLayout).setOnClickListener(this)
        // The listener reads userData when the click happens, so after setData it passes the
        // fetched user's id to blockReport.
        activityContext.findViewById<View>(R.id.doted_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                blockReport(userData!!.id!!)
            }
        })
    }

    /**
     * Each branch compares the clicked view by identity with a fresh lookup in the fragment view;
     * follow, the two chat views and the two following views map to followUser, chatPage and
     * dialogUnFollow.
     */
    override fun onClick(view: View?) {
        when {
            view === requireView().findViewById<ANHelveticaNeueTextView>(R.id.follow) -> {
                followUser()
            }
            view === requireView().findViewById<RelativeLayout>(R.id.chatLayout) -> {
                chatPage()
            }
            view === requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.chat) -> {
                chatPage()
            }

            view === requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.following) -> {
                dialogUnFollow()
            }
            view === requireView().findViewById<RelativeLayout>(R.id.followingLayout) -> {
                dialogUnFollow()
            }
            view === requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.following) -> {
                dialogUnFollow()
            }
        }
    }

    private fun chatPage() {
        connectChat(userData!!)
    }

    /**
     * The channel is created with two ids, the current chat user's and the profiled user's, under
     * the name "OneToOne".
     */
    private fun connectChat(userData:ANUserData) {
        val users=  arrayOf(CalteVia.getCurrentUser().id,userData.id)
        GroupChannel.create("OneToOne", users, true, object : BaseChannel.CreateListener {
            override fun onResult(channel: BaseChannel?, e: CalteViaException?) {
                // The CalteViaException is not read. Any null channel shows the same toast.
                if (channel == null){
                    showToast(resources.getString(R.string.chat_not_exist))
                } else{
                    // The channel id and the profiled user are passed to the chat screen, and
                    // startActivityForResult lets onActivityResult read the user it sends back.
                    val intent  = Intent(activityContext,ANLiveChatActivity::class.java)
                    intent.putExtra("channelType","group")
                    intent.putExtra("participantState",BaseChannel.ChannelType.GROUP.name)
                    intent.putExtra("channelId",channel.id)
                    intent.putExtra("USER_DATA", userData)
                    startActivityForResult(intent, ANConstants.CHAT_REQUEST_CODE)
                }
            }
        })
    }

    /**
     * Acts only on CHAT_REQUEST_CODE; other request codes are passed to the superclass and
     * otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ANConstants.CHAT_REQUEST_CODE) {
            // The "ar" language setting is applied on every return from chat, whatever the result
            // code.
            ANUtils.setLanguage(activityContext, "ar")
            if (resultCode == Activity.RESULT_OK) {
                // Only firstMessage is copied from the returned user; every other field of
                // userData keeps its current value.
                if (userData != null) {
                    userData!!.firstMessage = (data?.getSerializableExtra("USER_DATA") as ANUserData).firstMessage
                }
            }
        }
    }

    /**
     * The unfollow request is sent only from the dialog's OK callback, which then dismisses it;
     * cancel just dismisses.
     */
    private fun dialogUnFollow() {
        dialog = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.user_profile_unfollow_icon,
            getString(R.string.are_you_sure_unfollow),
            R.string.okay, R.string.cancel, object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    unFollowUser()
                    dialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            }, DIALOG_OK, 0, true,ANConstants.COLOR_WHITE
        )
        dialog!!.showDialog()
    }

    /**
     * The follow request carries only the profiled user's id.
     */
    private fun followUser() {
        val userProfileRequest = ANUserRequest()
        userProfileRequest.userId = userData!!.id
        // Each requestDidStart here is matched by a requestDidFinish in both the failure and the
        // response callback.
        requestDidStart()
        val apiInterface = ANRetrofitClient.create(activityContext)
        apiInterface.followUser(userProfileRequest)
                .enqueue(object : Callback<ANUserProfileResponse> {
                    override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                        requestDidFinish()
                        val userProfileResponse = response.body()
                        if (userProfileResponse != null) {
                            if (ANApiConstants.SUCCESS_CODE == userProfileResponse.statusCode) {
                                // Safe calls on view let a response that arrives after the view is
                                // gone skip the view updates instead of throwing.
                                view?.findViewById<ANHelveticaNeueTextView>(R.id.follow)?.visibility       =  View.GONE
                                view?.findViewById<LinearLayout>(R.id.following_container)?.visibility    = View.VISIBLE
                                // The field broadCastData's string becomes this intent's action.
                                val followIntent = Intent(broadCastData)
                                // isFollowing is updated before the broadcast, and the broadcast
                                // carries the user id with IS_FOLLOW true.
                                userData?.isFollowing = true
                                followIntent.putExtra(ANConstants.USER_ID,userData!!.id)
                                followIntent.putExtra(ANConstants.IS_FOLLOW, true)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(followIntent)
                            }
                            // This check is separate from the success check, so on success the
                            // server message is still shown as a toast; only the session-out code
                            // logs out instead of showing it.
                            if (ANApiConstants.SESSION_OUT_CODE == userProfileResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(userProfileResponse.message)
                            }
                        }
                    }
                })
    }

    /**
     * Mirrors followUser with the unfollow endpoint, showing the follow button again and sending
     * IS_FOLLOW false.
     */
    private fun unFollowUser() {
        val unFollowRequest = ANUserRequest()
        unFollowRequest.userId = userData!!.id
        requestDidStart()
        val apiInterface = ANRetrofitClient.create(activityContext)
        apiInterface.unFollowUser(unFollowRequest)
                .enqueue(object : Callback<ANUserProfileResponse> {
                    override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                        requestDidFinish()
                        val unFollowUserResponse = response.body()
                        if (unFollowUserResponse != null) {
                            if (ANApiConstants.SUCCESS_CODE == unFollowUserResponse.statusCode) {
                                view?.findViewById<ANHelveticaNeueTextView>(R.id.follow)?.visibility       =  View.VISIBLE
                                view?.findViewById<LinearLayout>(R.id.following_container)?.visibility    = View.GONE
                                userData?.isFollowing = false
                                val unfollowIntent = Intent(broadCastData)
                                unfollowIntent.putExtra(ANConstants.USER_ID,userData!!.id)
                                unfollowIntent.putExtra(ANConstants.IS_FOLLOW, false)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(unfollowIntent)
                            }
                            // As in followUser, a success response also shows the server message,
                            // since only the session-out code skips the toast.
                            if (ANApiConstants.SESSION_OUT_CODE == unFollowUserResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(unFollowUserResponse.message)
                            }
                        }
                    }
                })
    }

    /**
     * Runs from onViewCreated and needs userData from the arguments, because the request is built
     * from its id.
     */
    private fun getUserDetails() {
        val userProfileRequest = ANUserRequest()
        userProfileRequest.userId = userData!!.id

        requestDidStart()
        val apiInterface = ANRetrofitClient.create(activityContext)
        apiInterface.getUserProfile(userProfileRequest)
                .enqueue(object : Callback<ANUserProfileResponse> {
                    override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                        requestDidFinish()
                        val userProfileResponse = response.body()
                        if (userProfileResponse != null) {
                            if (ANApiConstants.SUCCESS_CODE == userProfileResponse.statusCode) {
                                // setData is skipped when the view no longer exists, since its
                                // requireView calls would throw an IllegalStateException; a
                                // missing data object is also skipped without a message.
                                userProfileResponse.data?.let { if (view != null) setData(it) }
                            } else if (ANApiConstants.SESSION_OUT_CODE == userProfileResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(userProfileResponse.message)
                            }
                        }
                    }
                })
    }

    fun removeBlockedUserComment() {
        // The fragment is closed as back does (the activity finishes if it is the last one) only
        // when hosted by ANContainerActivity. Under any other host it stays.
        if(activityContext is ANContainerActivity){
            (activityContext as ANContainerActivity).onBackPressed()
        }
    }

    companion object {
        /**
         * Passed to ANDialog when the unfollow dialog is built.
         */
        const val DIALOG_OK = 1
    }
}
