/*
 * Runs the phone-verification step: on creation it reads optional user data and an is_from_profile
 * flag from the intent, then asks the server to send a code right away. The resend link repeats
 * that request, the submit button sends the typed code for checking, and skip moves on without
 * checking. A successful check broadcasts the result locally, stores a verified flag, then calls
 * goToNext. Each network call is wrapped in requestDidStart and requestDidFinish from the base
 * activity, and both callbacks close it.
 */
package com.galronix.anaalaan.activity.register

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANOtpVerificatinRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.otpresponse.ANOTPResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANOTPVerificationActivity : ANBaseActivity(), View.OnClickListener {
    /**
     * Stays null when the intent has no USER_DATA extra, in which case goToNext neither saves it
     * nor sets the language.
     */
    private var userData: ANUserData? = null
    /**
     * When true, goToNext only finishes this screen and returns to whatever opened it.
     */
    private var isFromProfile: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_confirm)

        // The "USER_DATA" key is the same one goToNext uses to hand the data on to
        // ANProfilePictureRegisterActivity.
        val serializableExtra = intent.getSerializableExtra("USER_DATA")
        if (serializableExtra != null) {
            userData = serializableExtra as ANUserData
        }
        isFromProfile = intent.getBooleanExtra("is_from_profile", false)

        initData()
        setupListeners()
        // The code is requested on every onCreate, so a recreated activity, for example after
        // rotation, asks the server for a new code.
        getOtp()
    }

    private fun parseNumber(number: String?): String {
        if (number == null || number.isEmpty()) {
            return ""
        }
        val retVal = StringBuilder()
        var isFirstIntFound = false
        for (a in number.toCharArray()) {
            if (Character.isDigit(a)) {
                retVal.append(a)
                isFirstIntFound = true
            } else {
                if (isFirstIntFound) {
                    break
                }
            }
        }
        return retVal.toString()
    }
    private fun initData() {
        val headerTxt = findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text)
        headerTxt.text = resources.getString(R.string.registration_title)
        val linkText = getString(R.string.resend_code)
        // The resend label is wrapped in <u> tags so it shows underlined, like a link.
        findViewById<ANHelveticaNeueTextView>(R.id.resend_code)?.text =
            Html.fromHtml("<u>$linkText</u>")

    }

    private fun setupListeners() {
        findViewById<ANHelveticaNeueTextView>(R.id.resend_code).setOnClickListener(this)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.submit_button).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.resend_code -> getOtp()
            R.id.skip_text -> goToNext()
            R.id.submit_button -> {
                val mobile = findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code)?.let { getValueFromView(it) }
                // An empty field shows the enter_otp toast and sends nothing.
                if (mobile.isNullOrEmpty()) {
                    showToast(getString(R.string.enter_otp))
                } else {
                    verifyOtp(findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code).text.toString())
                }
            }
        }
    }

    /**
     * Outside the profile flow, user data is saved and the language is set to "ar" only when
     * userData is non-null, but the profile picture screen starts either way and receives the
     * possibly null userData.
     */
    private fun goToNext() {
        if (!isFromProfile) {
            userData?.let {
                ANUtils.setUserDataToPref(it, activityContext)
                ANUtils.setLanguage(
                    activityContext, "ar"
                )
            }
            val intent = Intent(this, ANProfilePictureRegisterActivity::class.java)
            intent.putExtra("USER_DATA", userData)
            startActivity(intent)
        }
        // Finishing in both branches removes this screen from the back stack, so Back does not
        // return to code entry.
        finish()
    }

    private fun verifyOtp(otp: String) {
        requestDidStart()
        val data = ANOtpVerificatinRequest().apply {
            this.otp = otp
        }

        ANRetrofitClient.create(activityContext).verifyOtp(data).enqueue(object : Callback<ANBaseResponse> {
            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                requestDidFinish()
                // Network or parsing failures only show the throwable's localized message; the
                // typed code stays in the field for another try.
                showToast(t.localizedMessage)

            }

            override fun onResponse(
                call: Call<ANBaseResponse>,
                response: Response<ANBaseResponse>
            ) {
                requestDidFinish()
                // Retrofit gives a null body for non-2xx HTTP responses, so those end silently
                // after the loading state is cleared.
                val responseObj = response.body()

                responseObj?.let {
                    // 10000: success, 30000: invalid token
                    when (it.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // The broadcast and the stored flag come before goToNext, which may
                            // finish the activity.
                            LocalBroadcastManager.getInstance(activityContext)
                                .sendBroadcast(Intent(ANConstants.BROADCAST_MOBILE_VERIFIED))
                            ANPreference.setOtpVerify(activityContext, true)

                            goToNext()
                        }
                        ANApiConstants.SESSION_OUT_CODE -> logout()
                        else -> showToast(it.message)
                    }

                    // After the status branch, any non-null message is shown as well for the
                    // success and invalid token codes; other codes already showed it above.
                    if (it.statusCode == ANApiConstants.SUCCESS_CODE || it.statusCode == ANApiConstants.SESSION_OUT_CODE) it.message?.let { message ->
                        showToast(message)
                    }
                }
            }
        })
    }

    private fun getOtp() {
        requestDidStart()

        // The old code is cleared before each request, so a stale code is not submitted after a
        // resend.
        findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code)?.setText("")

        ANRetrofitClient.create(activityContext).getOtp().enqueue(object : Callback<ANOTPResponse> {
            override fun onFailure(call: Call<ANOTPResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)

            }

            override fun onResponse(call: Call<ANOTPResponse>, response: Response<ANOTPResponse>) {
                requestDidFinish()
                val responseObj = response.body()

                responseObj?.let {
                    // 10000: success, 30000: invalid token
                    when (it.statusCode) {
                        // A successful send needs no action beyond the message toast below.
                        ANApiConstants.SUCCESS_CODE -> {
                        }
                        ANApiConstants.SESSION_OUT_CODE -> logout()
                        else -> showToast(it.message)
                    }

                    if (it.statusCode == ANApiConstants.SUCCESS_CODE || it.statusCode == ANApiConstants.SESSION_OUT_CODE) it.message?.let { message ->
                        showToast(message)
                    }
                }
            }
        })
    }
}
