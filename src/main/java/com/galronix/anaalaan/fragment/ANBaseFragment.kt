/*
 * Base fragment that gives subclasses shared UI helpers: toasts, one tracked progress dialog, and
 * a flow for blocking or reporting another user. The flow runs blockReport, then userBlockConfirm,
 * then blockUser or report, each of which enqueues a Retrofit call that shows progress and hides
 * it in both callbacks. The dialog fields hold the state these steps share, so a later step can
 * dismiss a dialog an earlier one opened. activityContext must be set by onAttach before any
 * helper runs.
 */
package com.galronix.anaalaan.fragment

import android.app.Dialog
import android.content.Context
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANDialogBlockReport
import com.galronix.anaalaan.fragment.discussion.ANDiscussionDetailsFragment
import com.galronix.anaalaan.fragment.post.ANCommentRepliesFragment
import com.galronix.anaalaan.fragment.post.ANPostCommentFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaFacebookPostsFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaTwitterPostsFragment
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogBlockReportCallBack
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.showOnTop
import com.galronix.anaalaan.utils.showProgressDialog

import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * After a successful block, subclasses are recognised by their type in blockUser so they can
 * remove the blocked user's content.
 */
open class ANBaseFragment : Fragment() {

    /**
     * Reading this before onAttach throws UninitializedPropertyAccessException.
     */
    lateinit var activityContext: AppCompatActivity
    /**
     * Non-null means a progress dialog exists, so requestDidStart will not create a second one.
     */
    var progressDialogue: Dialog? = null
    var blockDialog: ANDialog? = null
    /**
     * The block/report chooser, kept so the confirmation and API steps can dismiss it.
     */
    private var dialogBlockReport: ANDialogBlockReport? = null


    /**
     * Set [activityContext]
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        activityContext = context as AppCompatActivity
    }


    /**
     * Show message
     *
     * @param message
     */
    protected fun showToast(message: String?) {

        var toast = Toast(activityContext)
        // A null message is shown as an empty string.
        toast.showOnTop(activityContext, message ?: "")
    }


    /**
     * Show progress dialog if none exists yet
     */
    fun requestDidStart() {
        // An existing dialog is reused, so nested start calls do not stack dialogs.
        if (progressDialogue != null) {
            progressDialogue!!.isShowing
        } else {
            try {
                // If creation throws, the field stays null and the next call tries again.
                progressDialogue = activityContext.showProgressDialog()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }

    /**
     * Dismiss progress dialog
     */
    fun requestDidFinish() {
        if (progressDialogue != null) {
            // The reference is cleared only when the dialog is showing and dismiss succeeds, so a
            // hidden dialog stays referenced and blocks a new one in requestDidStart.
            if (progressDialogue!!.isShowing) {
                try {
                    progressDialogue!!.dismiss()
                    progressDialogue = null
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }


    /**
     * Show dialog for user block report
     *
     * @param userId
     */
    fun blockReport(userId: String) {

        // DIALOG_OK is passed as the request code.
        dialogBlockReport = ANDialogBlockReport(activityContext, R.layout.block_report_dailog, R.string.block, R.string.report, object : ANDialogBlockReportCallBack {
            override fun onBlockClick(data: Objects?, requesCode: Int) {

                // The chooser is not dismissed here; it stays open behind the confirmation until
                // the block succeeds or the user cancels.
                userBlockConfirm(userId, activityContext.getResources().getString(R.string.block_confirm_message), true)
            }

            override fun onReportClick(data: Objects?, requesCode: Int) {

                // Report closes the chooser first, so the success branch in report usually finds
                // it already null.
                dialogBlockReport!!.dismiss()
                dialogBlockReport = null
                userBlockConfirm(userId, activityContext.getResources().getString(R.string.report_confirm_message), false)
            }
        }, DIALOG_OK)

        dialogBlockReport!!.showDialog()

    }

    /**
     * Show confirmation dialog on user block
     *
     * @param userId
     * @param confirmMessage
     * @param isBlock
     */
    fun userBlockConfirm(userId: String, confirmMessage: String, isBlock: Boolean) {

        // isBlock picks which API call runs when the user presses OK.
        blockDialog = ANDialog(activityContext, R.layout.ana_al_aan_dailog, R.drawable.blocked_dialog_icon, confirmMessage, R.string.okay, R.string.cancel,
                object : ANDialogCallBack {
                    override fun onOk(data: Objects?, requestCode: Int) {

                        if (blockDialog != null) {
                            blockDialog!!.dismiss()
                        }
                        if (isBlock) {
                            blockUser(userId)
                        } else {
                            report(userId)
                        }
                    }

                    override fun onCancel(data: Objects?, requestCode: Int) {

                        if (blockDialog != null) {
                            blockDialog!!.dismiss()
                        }
                        // Cancelling also closes the chooser if it is still showing, which only
                        // the block path leaves open.
                        if (dialogBlockReport != null && dialogBlockReport!!.isShowing) {
                            if (dialogBlockReport != null) {
                                dialogBlockReport!!.dismiss()
                            }
                            dialogBlockReport = null
                        }
                    }
                }, DIALOG_OK, 0, true, ANConstants.COLOR_GREY)

        blockDialog!!.showDialog()

    }


    /**
     * Block user API call for block user call
     *
     * @param userId
     */
    private fun blockUser(userId: String) {

        val request = ANUserRequest()
        request.userId = userId
        // Progress is shown before enqueueing, and both callbacks call requestDidFinish, so it
        // closes on response or failure.
        requestDidStart()

        val call = ANRetrofitClient.create(activityContext).userBlock(request)
        call.enqueue(object : Callback<ANUserDataResponse> {
            override fun onResponse(call: Call<ANUserDataResponse>, response: Response<ANUserDataResponse>) {

                requestDidFinish()
                // Retrofit gives a null body for non-2xx responses, so those only close the
                // progress dialog.
                response.body()?.let {
                    if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                        // The chooser left open by the block path is closed only on success.
                        if (dialogBlockReport != null) {
                            dialogBlockReport!!.dismiss()
                            dialogBlockReport = null
                        }

                        // Each listed subclass drops the blocked user's items by id. The users
                        // profile fragment's method takes no id. Other subclasses do nothing.
                        if (this@ANBaseFragment is ANCommentRepliesFragment) {
                            (this@ANBaseFragment as ANCommentRepliesFragment).removeBlockedUserComment(userId)
                        } else if (this@ANBaseFragment is ANDiscussionDetailsFragment) {
                            (this@ANBaseFragment as ANDiscussionDetailsFragment).removeBlockedUserComment(userId)
                        } else if (this@ANBaseFragment is ANPostCommentFragment) {
                            (this@ANBaseFragment as ANPostCommentFragment).removeBlockedUserComment(userId)
                        } else if (this@ANBaseFragment is ANSocialMediaTwitterPostsFragment) {
                            (this@ANBaseFragment as ANSocialMediaTwitterPostsFragment).removeBlockedUserComment(userId)
                        } else if (this@ANBaseFragment is ANSocialMediaFacebookPostsFragment) {
                            (this@ANBaseFragment as ANSocialMediaFacebookPostsFragment).removeBlockedUserComment(userId)
                        } else if (this@ANBaseFragment is ANUsersProfileFragment) {
                            (this@ANBaseFragment as ANUsersProfileFragment).removeBlockedUserComment()
                        }



                    } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        // Any other status code shows the server message.
                        showToast(it.message)
                    }
                    // This runs for every non-null body, so success and session-out show the
                    // message too, and the other codes show it a second time.
                    showToast(it.message)
                }
            }

            override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {

                requestDidFinish()
                // Network errors and conversion errors land here. A null localized message becomes
                // an empty toast.
                showToast(t.localizedMessage)
            }
        })
    }


    /**
     * Report user API call for report
     *
     * @param userId
     */
    private fun report(userId: String) {

        // Same request shape and status handling as blockUser, but success only closes the chooser
        // and no subclass is notified.
        val request = ANUserRequest()
        request.userId = userId


        requestDidStart()
        val call = ANRetrofitClient.create(activityContext).userReport(request)
        call.enqueue(object : Callback<ANUserDataResponse> {
            override fun onResponse(call: Call<ANUserDataResponse>, response: Response<ANUserDataResponse>) {

                requestDidFinish()
                response.body()?.let {

                    // On session-out the host is cast to ANBaseActivity and logged out.
                    if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                        if (dialogBlockReport != null) {
                            dialogBlockReport!!.dismiss()
                            dialogBlockReport = null
                        }

                    } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(it.message)
                    }

                    // As in blockUser, the message is shown for every non-null body.
                    showToast(it.message)
                }
            }

            override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {

                requestDidFinish()
                // A null localized message is shown as an empty string.
                showToast(t.localizedMessage)
            }
        })

    }


    /**
     * Show the logout dialog of the hosting [ANBaseActivity]
     */
    fun logout() {
        (activity as ANBaseActivity).logoutANDialog()
    }

    companion object {

        /**
         * Request code given to both the chooser and the confirmation dialog.
         */
        const val DIALOG_OK = 1
    }
}
