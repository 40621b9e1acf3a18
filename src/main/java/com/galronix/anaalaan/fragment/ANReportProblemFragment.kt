/*
 * Shows a problem report form: a spinner of problem types taken from a string array fills a text
 * view, and the user types a description. Views are reached through Kotlin synthetic properties,
 * so listeners and the adapter are set only after the view exists. Apply validates the description
 * and posts an ANReportProblemRequest. Cancel goes back. The response either shows the server
 * message and goes back, logs out on the session-out code, or shows the server message.
 */
package com.galronix.anaalaan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANGenderSelectionAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANReportProblemRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.hideSpinnerDropDown
import kotlinx.android.synthetic.main.fragment_report_problem.*
import java.util.Arrays
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANReportProblemFragment : ANBaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_problem, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    private fun initData() {

        // The adapter lists R.array.problems_array. Its clickLanguage callback writes the chosen
        // title into text_problem_type and closes the dropdown, so that text view is what gets
        // submitted.
        problem_spinner!!.adapter = ANGenderSelectionAdapter(
                activityContext, R.layout.spinner_item, Arrays.asList(*resources.getStringArray(R.array.problems_array)),
                object : ANGenderSelectionAdapter.ClickLanguage {
                    override fun clickLanguage(title: String, position: Int) {
                        ANUtils.setValueToView(text_problem_type, title)
                        hideSpinnerDropDown(problem_spinner)
                    }
                })
    }


    /**
     * Listeners are attached before the spinner adapter is set; both need the view created by
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
        initData()
    }

    private fun setOnClickListener() {
        btn_apply.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        spinner_container.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is compared by equality with the synthetic view properties, so only these three views
        // are handled and other clicks are ignored.
        when (v) {
            btn_apply -> {
                reportProblem()
            }

            btn_cancel -> {
                activity?.onBackPressed()
            }

            spinner_container -> {
                // Tapping the container opens the spinner's dropdown even though the spinner
                // itself is not tapped.
                problem_spinner.performClick()
            }
        }

    }

    private fun reportProblem() {
        val problemDescription = ANUtils.getValueFromView(problem_description)
        // Only the description is required. A null or empty value shows a prompt and sends
        // nothing, while the title is sent as whatever text_problem_type holds.
        if (problemDescription.isNullOrEmpty()) {
            showToast(getString(R.string.please_enter_description))
        } else {
            val reportProblemRequest = ANReportProblemRequest()
            reportProblemRequest.title = text_problem_type?.getValueFromView()
            // The description is read from the view a second time rather than reusing the checked
            // value.
            reportProblemRequest.description = ANUtils.getValueFromView(problem_description)
            requestDidStart()
            ANRetrofitClient.create(activityContext).reportProblem(reportProblemRequest).enqueue(object : Callback<ANBaseResponse> {
                override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                    // The progress indicator is hidden before the body is checked, so a null body
                    // ends silently with no message.
                    requestDidFinish()
                    val body = response.body()
                    body?.let {
                        if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                            showToast(body.message)
                            // On success, the server's message is shown and then the form is
                            // closed, the same way Cancel closes it.
                            activity?.onBackPressed()
                        } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)

                        }
                    }
                }

                // On a transport failure, the progress indicator is hidden and the exception's
                // message is shown; the form stays open for a retry.
                override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })

        }

    }


}
