/*
 * Shows and edits the user's privacy and notification settings as a set of check boxes. When the
 * view is created, it wires click and check listeners and then fetches the current settings from
 * the server. A successful reply fills the boxes through initData. The "all notifications" box and
 * the five single notification boxes keep each other in step through their check listeners, so
 * setting any box from code can set off a chain of callbacks. Apply reads the boxes into a request
 * and sends it, Cancel finishes the host activity, and both network calls bracket their work with
 * requestDidStart and requestDidFinish and log out on a session-out status.
 */
package com.galronix.anaalaan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANPrivacyNotificationsRequest
import com.galronix.anaalaan.api.response.ANPrivacyNotificationsResponse
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANNotificationSettingsFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Settings object from the last successful fetch; initData stores its argument here first and
     * then reads every value back through this field.
     */
    private var privacyAndNotificationsData: ANPrivacyNotificationsResponse.PrivacyNotificationsData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container, since the fragment's view is added by the
        // fragment machinery; every id looked up below with requireView().findViewById must exist
        // in this layout.
        return inflater.inflate(R.layout.fragment_privacy_alert, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the fetch is enqueued, so when initData later fills the
        // boxes, the check listeners run and keep the "all notifications" box consistent with the
        // five single boxes.
        initViews()
        setListeners()
        getPrivacyNotifications()
    }

    private fun initViews() {
    }

    private fun setListeners() {
        // Both buttons share this fragment as their listener, and onClick branches on the clicked
        // view's id.
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_apply).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.btn_Cancel).setOnClickListener(this)

        // The "all notifications" box switches every single notification box on or off
        requireView().findViewById<CheckBox>(R.id.check_box_all_notification).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            // Setting isChecked notifies listeners only when the state actually changes. Each box
            // that flips here then runs its own listener, which recomputes this box. Unchecking
            // clears the five only while all five are on, so one box going off leaves the others.
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                // Example with all five off: setting replay on runs its listener, which computes
                // like && rewards && new_post && discussion as false and briefly unchecks this
                // box; that nested call finds not all five on and does nothing. The pass
                // continues, and when discussion is set last its listener sees the other four on
                // and checks this box again.
                if (checked) {
                    requireView().findViewById<CheckBox>(R.id.check_box_replay).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked = true
                    requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked = true
                }
                else if (listOf(R.id.check_box_replay, R.id.check_box_like, R.id.check_box_rewards, R.id.check_box_new_post, R.id.check_box_discussion).all { requireView().findViewById<CheckBox>(it).isChecked })
                {
                    // Each box cleared here runs its own listener, whose unchecked branch always
                    // computes false, so this box stays off and no further clearing happens.
                    requireView().findViewById<CheckBox>(R.id.check_box_replay).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked = false
                    requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked = false
                }

            }

        })
        // Each single box updates the "all notifications" box from the state of all boxes
        requireView().findViewById<CheckBox>(R.id.check_box_like).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            // When this box turns on, the "all" box becomes the AND of the other four; when it
            // turns off, the expression includes this box itself, so it is always false. Example:
            // replay, rewards and discussion on, new_post off, like turned on gives false, and the
            // "all" box stays unchecked.
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
               if (checked){
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked &&
                        requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                        requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked
               }
                else
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked
            }

        })
        // Same rule as the like listener, with replay as the box that changed: turning on checks
        // like, rewards, new_post and discussion, and turning off always yields false.
        requireView().findViewById<CheckBox>(R.id.check_box_replay).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked){
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_like).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked
                }
                else
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked

            }

        })
        // Same rule for rewards; if the "all" box was on, unchecking this box unchecks it, and its
        // listener then sees rewards off and leaves the other four boxes alone.
        requireView().findViewById<CheckBox>(R.id.check_box_rewards).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked){
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked
                }
                else
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked

            }

        })
        // Same rule for new_post: the checked branch uses replay, like, rewards and discussion.
        requireView().findViewById<CheckBox>(R.id.check_box_new_post).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked){
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked
                }
                else
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked&&
                            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked

            }

        })
        // Same rule for discussion. Because initData sets discussion last, this listener is the
        // one that settles the "all" box when it ends up checked during a load.
        requireView().findViewById<CheckBox>(R.id.check_box_discussion).setOnCheckedChangeListener(object:CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked){
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked
                }
                else
                    requireView().findViewById<CheckBox>(R.id.check_box_all_notification).
                        isChecked = requireView().findViewById<CheckBox>(R.id.check_box_replay).
                        isChecked && requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked &&
                            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked&&
                                requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked

            }

        })

    }

    /**
     * Cancel finishes the whole host activity, not only this fragment. Apply sends the current box
     * states. Any other id falls through with no action.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_Cancel -> activityContext.finish()
            R.id.btn_apply -> setPrivacyNotifications()
        }
    }

    private fun getPrivacyNotifications() {
        // Paired with requestDidFinish as the first step of both callbacks below, so every way out
        // of the call ends the request state exactly once.
        requestDidStart()
        ANRetrofitClient.create(activityContext).getPrivacyAndNotifications().enqueue(object : Callback<ANPrivacyNotificationsResponse> {
            override fun onFailure(call: Call<ANPrivacyNotificationsResponse>, t: Throwable) {
                requestDidFinish()
                // Network or conversion failures land here; the throwable's localized message is
                // shown as is.
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANPrivacyNotificationsResponse>, response: Response<ANPrivacyNotificationsResponse>) {
                requestDidFinish()
                // Retrofit gives a null body for unsuccessful HTTP responses; here that case ends
                // silently once the request state is cleared.
                val mResponse = response.body()
                mResponse?.let {
                    if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                        // The reply can arrive after the view is destroyed; initData calls
                        // requireView, which throws without a view, so filling is skipped in that
                        // case.
                        if (view != null) initData(it.data)

                    } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        // Any status other than success or session-out shows the server's own
                        // message.
                        showToast(it.message)
                    }
                }
            }
        })
    }

    private fun setPrivacyNotifications() {
        val privacyNotificationsRequest = ANPrivacyNotificationsRequest()
        // Each setting is sent as 1 for checked and 0 for unchecked. The "all notifications" box
        // is not sent, since its state follows from the five. The replay box feeds the reply
        // field.
        privacyNotificationsRequest.followAnyone = if (requireView().findViewById<CheckBox>(R.id.follow_anyone_checkbox).isChecked) 1 else 0
        privacyNotificationsRequest.reply = if (requireView().findViewById<CheckBox>(R.id.check_box_replay).isChecked) 1 else 0
        privacyNotificationsRequest.like = if (requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked) 1 else 0
        privacyNotificationsRequest.reward = if (requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked) 1 else 0
        privacyNotificationsRequest.post = if (requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked) 1 else 0
        privacyNotificationsRequest.discussion = if (requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked) 1 else 0

        // Started only after the request is built, so the values sent are the ones on screen at
        // the moment Apply was clicked.
        requestDidStart()
        ANRetrofitClient.create(activityContext).setPrivacyAndNotifications(privacyNotificationsRequest).enqueue(object : Callback<ANPrivacyNotificationsResponse> {
            override fun onFailure(call: Call<ANPrivacyNotificationsResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANPrivacyNotificationsResponse>, response: Response<ANPrivacyNotificationsResponse>) {
                requestDidFinish()
                val mResponse = response.body()
                // Unlike the fetch, a missing body here shows the HTTP status message from
                // response.message().
                if (mResponse == null) showToast(response.message())
                mResponse?.let {
                    // A successful save gives no feedback and leaves the boxes as the user set
                    // them; only other statuses lead to a logout or a toast.
                    if (ANApiConstants.SUCCESS_CODE != it.statusCode) {
                        if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            }
        })
    }

    private fun initData(privacyNotificationsData: ANPrivacyNotificationsResponse.PrivacyNotificationsData?) {
        // followAnyone, like, reply, reward and post must be non-null when read below, because !!
        // throws on null. discussion is compared with == true instead, so a null value counts as
        // off.
        this.privacyAndNotificationsData = privacyNotificationsData
        // The follow box has no check listener, so setting it starts no further callbacks.
        requireView().findViewById<CheckBox>(R.id.follow_anyone_checkbox).isChecked = privacyAndNotificationsData?.followAnyone!!


        // True only when all five notification settings are on; && stops evaluating at the first
        // false value.
        if (privacyAndNotificationsData?.like!! && privacyAndNotificationsData?.reply!! &&
            privacyAndNotificationsData?.reward!! && privacyAndNotificationsData?.post!! && privacyAndNotificationsData?.discussion == true)
        {
            // The "all" box is set first; its listener already turns the five on, so the five
            // lines after it change nothing and start no callbacks.
            requireView().findViewById<CheckBox>(R.id.check_box_all_notification).isChecked = true
            requireView().findViewById<CheckBox>(R.id.check_box_replay).isChecked = true
            requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked = true
            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked = true
            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked = true
            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked = true
        }
        else
        {
            // Set before the single boxes on purpose: if it was checked with all five on from an
            // earlier load, its listener clears the five, and the lines below then set each box
            // from the data.
            requireView().findViewById<CheckBox>(R.id.check_box_all_notification).isChecked = false
            requireView().findViewById<CheckBox>(R.id.check_box_like).isChecked = privacyAndNotificationsData?.like!!
            requireView().findViewById<CheckBox>(R.id.check_box_replay).isChecked = privacyAndNotificationsData?.reply!!
            requireView().findViewById<CheckBox>(R.id.check_box_rewards).isChecked = privacyAndNotificationsData?.reward!!
            requireView().findViewById<CheckBox>(R.id.check_box_new_post).isChecked = privacyAndNotificationsData?.post!!
            // Compared with == true, so a null discussion value leaves the box unchecked rather
            // than throwing.
            requireView().findViewById<CheckBox>(R.id.check_box_discussion).isChecked = privacyAndNotificationsData?.discussion == true
        }

    }
}
