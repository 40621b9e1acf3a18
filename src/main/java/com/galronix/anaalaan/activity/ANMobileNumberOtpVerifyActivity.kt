/*
 * Drives the screen where a user types the one-time code sent to their mobile number, then routes
 * them to the home screen or to registration based on the server's answer. Intent extras read in
 * onCreate supply the earlier mobile request, whether the flow began at login or sign-up, and a
 * country flag; the click handlers read these fields later. Tapping resend repeats the login or
 * sign-up mobile call, while submit builds an OTP request from the stored dial code, the mobile
 * number and the typed code, then sends it for validation. Each network call wraps itself in
 * requestDidStart and requestDidFinish, and every non-success status code is shown through the
 * shared common dialog.
 */
package com.galronix.anaalaan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.register.ANRegisterActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANApiService
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileOtpRequest
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.galronix.anaalaan.views.ANHelveticaNeueTextView

import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles its own clicks, so both the resend link and the submit button are routed through
 * onClick.
 */
class ANMobileNumberOtpVerifyActivity : ANBaseActivity(), View.OnClickListener {

    /**
     * Starts as an empty user; it is replaced by the server's user only on a successful
     * validation, before being saved to preferences or passed to registration.
     */
    private var userData: ANUserData = ANUserData()
    /**
     * Stays null if the LOGIN_REQUEST_DATA extra is absent; then resend does nothing, and the OTP
     * request is sent without a dial code or mobile number.
     */
    private var loginMobileRequest: ANLoginMobileRequest? = null
    private var userResponseData: ANLoginMobileResponse? = null
    private var countryFlag: String? = null
    /**
     * Defaults to true both here and in getBooleanExtra, so a missing extra is handled as the
     * login flow.
     */
    private var isFromLogin: Boolean? = true
    /**
     * Holds the most recent common dialog so that its OK callback can dismiss it; each call to
     * showCommonDialog replaces this reference.
     */
    var dialog2: ANDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_confirm)
        // Fills the request, flow and flag fields before the listeners are attached, so any click
        // already sees them.
        getIntentData()
        initViews()
    }

    private fun getIntentData() {
        // The casts assume the caller stored these extras as these exact types; a different type
        // would throw ClassCastException here.
        intent.getSerializableExtra("LOGIN_REQUEST_DATA")?.let {
            loginMobileRequest = it as ANLoginMobileRequest
        }
        intent.getSerializableExtra("LOGIN_RESPONSE_DATA")?.let {
            userResponseData = it as ANLoginMobileResponse
        }
        isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN_MOBILE", true)
        intent.getStringExtra("COUNTRY_FLAG")?.let {
            countryFlag = it
        }
    }

    private fun initViews() {
        // The skip option is hidden, so the user cannot leave this screen without verifying.
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).visibility = View.GONE
        findViewById<ImageView>(R.id.otpPageLogo).setImageResource(R.drawable.mobile_red_otp)
        var underlinedResendCode = this.getString(R.string.resend_code)
        findViewById<ANHelveticaNeueTextView>(R.id.resend_code)?.apply {
            // Wrapping the localized text in u tags makes Html.fromHtml render the resend link
            // underlined.
            text = Html.fromHtml("<u>$underlinedResendCode</u>")
        }
        setOnClickListener()
    }

    // Returns the first run of consecutive digits found in the string.
    private fun parseNumber(str: String?): String {
        if (str == null || str.length == 0) return ""
        val stringBuilder = StringBuilder()
        var isFirstIntFound = false
        for (c in str.toCharArray()) {
            if (Character.isDigit(c)) {
                stringBuilder.append(c)
                isFirstIntFound = true
            } else if (isFirstIntFound) {
                break
            }
        }
        return stringBuilder.toString()
    }

    private fun setOnClickListener() {
        findViewById<ANHelveticaNeueTextView>(R.id.resend_code).setOnClickListener(this)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.submit_button).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.resend_code -> {
                isFromLogin?.let {
                    // A true flag resends through the login endpoint and a false flag through the
                    // sign-up endpoint, so the new code matches the flow that sent the first one.
                    if (isFromLogin!!) {
                        signInWithMobileCall()
                    } else {
                        signUpWithMobileCall()
                    }
                }
            }
            R.id.submit_button -> {
                val value = findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code)?.let {
                    getValueFromView(it)
                }
                // An empty field only shows a toast, and no request is made;
                // getLoginMobileOtpRequest repeats this check before it builds the request.
                if (value.isNullOrEmpty()) {
                    showToast(getString(R.string.enter_otp))
                } else {
                    validateGuestOtp()
                }
            }
        }

    }

    private fun signInWithMobileCall() {
        val headermap = HashMap<String, String>()
        // The same three headers (bearer authorization, an Arabic language header and a JSON
        // content type) are sent with OTP validation; the sign-up resend call sends no header map.
        headermap["Authorization"] = "Bearer YOUR_API_TOKEN"
        headermap["language"] = "ar"
        headermap["Content-Type"] = "application/json"
        // When no request was passed in, nothing happens: no loading state starts and no call is
        // made.
        loginMobileRequest?.let { request ->
            requestDidStart()
            // Uses create1, the client that takes the header map; signUpMobile goes through create
            // instead.
            val loginCall = ANRetrofitClient.create1(activityContext).loginMobile(headermap, request)
            loginCall.enqueue(object : Callback<ANLoginMobileResponse> {
                override fun onFailure(call: Call<ANLoginMobileResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(call: Call<ANLoginMobileResponse>, response: Response<ANLoginMobileResponse>) {
                    requestDidFinish()
                    // A null body, such as from an HTTP error response, only ends the loading
                    // state and shows nothing.
                    response.body()?.let { it ->
                        when (it.statusCode) {
                            // On success only a toast is shown, because the user stays here to
                            // type the newly sent code.
                            ANApiConstants.SUCCESS_CODE -> {
                                it.message?.let {
                                    this@ANMobileNumberOtpVerifyActivity.showToast(it)
                                }
                            }
                            // Failure, change-response and any other code all show the server
                            // message in the same dialog.
                            ANApiConstants.FAILURE_CODE -> {
                                it.message?.let {
                                    showCommonDialog(it)
                                }
                            }
                            ANApiConstants.CHANGE_RESPONSE_CODE -> {
                                it.message?.let {
                                    showCommonDialog(it)
                                }
                            }
                            else -> {
                                it.message?.let { showCommonDialog(it) }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun signUpWithMobileCall() {
        loginMobileRequest?.let { request ->
            requestDidStart()
            // The sign-up resend goes through create with the request alone, unlike the login
            // path.
            val signUpCall = ANRetrofitClient.create(activityContext).signUpMobile(request)
            signUpCall.enqueue(object : Callback<ANLoginMobileResponse> {
                override fun onFailure(call: Call<ANLoginMobileResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(call: Call<ANLoginMobileResponse>, response: Response<ANLoginMobileResponse>) {
                    requestDidFinish()
                    // Handles the response the same way as the login resend: a toast on success,
                    // and the dialog for every other code.
                    response.body()?.let { it ->
                        when (it.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                it.message?.let {
                                    this@ANMobileNumberOtpVerifyActivity.showToast(it)
                                }
                            }
                            ANApiConstants.FAILURE_CODE -> {
                                it.message?.let {
                                    showCommonDialog(it)
                                }
                            }
                            ANApiConstants.CHANGE_RESPONSE_CODE -> {
                                it.message?.let {
                                    showCommonDialog(it)
                                }
                            }
                            else -> {
                                it.message?.let { showCommonDialog(it) }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun validateGuestOtp() {
        val headermap = HashMap<String, String>()
        headermap["Authorization"] = "Bearer YOUR_API_TOKEN"
        headermap["language"] = "ar"
        headermap["Content-Type"] = "application/json"
        val response: ANApiService
        // Built before the loading state starts; it returns null and shows a dialog when the OTP
        // field is empty.
        val request = getLoginMobileOtpRequest()
        requestDidStart()
        response = ANRetrofitClient.create1(activityContext)
        response.validateLoginOtp(headermap, request!!).enqueue(object : Callback<ANUserDataResponse?> {
            override fun onFailure(call: Call<ANUserDataResponse?>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserDataResponse?>,
                response: Response<ANUserDataResponse?>,
            ) {
                requestDidFinish()
                val userDataResponse = response.body()
                // Every branch below first needs a non-null body; success also needs a non-null
                // isFromLogin flag and user data, or nothing further happens.
                userDataResponse?.also { uberDataResponse ->
                    when (uberDataResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            uberDataResponse.message?.let {
                                this@ANMobileNumberOtpVerifyActivity.showToast(it)
                            }
                            isFromLogin?.let { isLogin ->
                                uberDataResponse.data?.let { user ->
                                    if (user.verifiedMobile) {
                                        // A verified mobile is announced through a local broadcast
                                        // and saved in preferences, before and apart from the
                                        // routing below.
                                        val intentBroadCast = Intent(ANConstants.BROADCAST_MOBILE_VERIFIED)
                                        LocalBroadcastManager.getInstance(activityContext)
                                            .sendBroadcast(intentBroadCast)
                                        ANPreference.setOtpVerify(activityContext, true)
                                    }
                                    // Routing: a migrated user always goes to registration; a user
                                    // with a non-null id who is not blocked goes home on login or
                                    // to registration on sign-up; a blocked user stays here and
                                    // sees the blocked dialog; a user with no id goes to
                                    // registration.
                                    if (user.isMigrated) {
                                        ANUtils.setLanguage(activityContext, "ar")
                                        userData = user
                                        userData.platformUserId = "mobile"
                                        userData.platform = "mobile"
                                        goToNextPage()
                                    } else if (user.id != null) {
                                        if(!user.is_blocked!!){
                                            userData = user
                                            userData.platformUserId = "mobile"
                                            userData.platform = "mobile"
                                            if (isLogin) {
                                                // The employer flag, API token and session id are
                                                // stored first, and launchHomeScreen then also
                                                // writes the full user data to preferences.
                                                ANPreference.setIsEmployer(activityContext, userData.is_employer)
                                                ANPreference.setApiToken(activityContext, userData.apiToken)
                                                ANPreference.setSessionId(activityContext, userData.sessionId)
                                                launchHomeScreen()
                                            } else {
                                                ANUtils.setLanguage(activityContext, "ar")
                                                userData = user
                                                userData.platformUserId = "mobile"
                                                userData.platform = "mobile"
                                                goToNextPage()
                                            }
                                        } else {
                                            userBlockedDialog()
                                        }
                                        try{
                                            Log.e("Errorthrow",userData.is_employer.toString())
                                        }catch (E:Exception){
                                            E.printStackTrace()
                                        }

                                    } else {
                                        // Before registration, the language is set to Arabic and
                                        // both platform fields are set to "mobile", as in the
                                        // other registration paths.
                                        ANUtils.setLanguage(activityContext, "ar")
                                        userData = user
                                        userData.platformUserId = "mobile"
                                        userData.platform = "mobile"
                                        goToNextPage()
                                    }
                                }
                            }
                        }

                        ANApiConstants.FAILURE_CODE -> {
                            // A failed validation keeps the user on this screen with the server
                            // message, so the code can be typed again.
                            uberDataResponse.message?.let {
                                showCommonDialog(it)
                            }
                        }

                        ANApiConstants.CHANGE_RESPONSE_CODE -> {
                            uberDataResponse.message?.let {
                                showCommonDialog(it)
                            }
                        }

                        else -> {
                            uberDataResponse.message?.let { showCommonDialog(it) }
                        }
                    }
                }
            }
        })
    }

    private fun launchHomeScreen() {
        // The user is saved and the language is set before the home activity starts, so the home
        // screen reads them as already stored.
        ANUtils.setUserDataToPref(userData, activityContext)
        ANUtils.setLanguage(activityContext, "ar")
        val intent = Intent(activityContext, ANHomeActivity::class.java)
        startActivity(intent)
        // finishAffinity clears the activities below in the task, so back does not return to
        // the login flow.
        ActivityCompat.finishAffinity(activityContext)
        // Also finishes this activity in case it was not among those cleared.
        finish()
    }

    private fun goToNextPage() {
        val intent = Intent(this, ANRegisterActivity::class.java)
        // Registration receives the user with both platform fields set to "mobile", plus the
        // original request and the country flag when present.
        intent.putExtra("USER_DATA", userData)
        loginMobileRequest?.let {
            intent.putExtra("LOGIN_REQUEST_DATA", loginMobileRequest!!)
        }
        intent.putExtra("COUNTRY_FLAG", countryFlag)
        startActivity(intent)
        // This screen is closed so that back from registration does not return to OTP entry.
        finish()
    }

    private fun getLoginMobileOtpRequest(): ANLoginMobileOtpRequest? {
        val value = getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code))
        if (value.isNullOrEmpty()) {
            val errorMsg: String = this.getString(R.string.enter_otp)
            showCommonDialog(errorMsg)
            return null
        }
        val loginMobileOtpRequest = ANLoginMobileOtpRequest()
        loginMobileRequest?.let {
            // The dial code and mobile number are copied from the original request so the server
            // can check the code against the same number.
            loginMobileOtpRequest.dial_code = it.dial_code
            loginMobileOtpRequest.mobile = it.mobile
        }
        // The field is read again and parsed as an Int, so leading zeros are dropped; for example,
        // "0427" is sent as 427.
        loginMobileOtpRequest.otp = ANUtils.getValueFromView(findViewById<ANHelveticaNeueLTEditText>(R.id.otp_code))?.toInt()
        return loginMobileOtpRequest
    }

    private fun setSmsWatcher() {

    }


    private fun showCommonDialog(message: String) {
        // Passes the dialog layout, the logo icon, the message, and okay and cancel labels; the
        // trailing numbers, flag and grey color are passed through to ANDialog unchanged.
        dialog2 = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.app_logo_icon,
            message,
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    // OK only dismisses the dialog; the user stays on the OTP screen.
                    dialog2?.dismiss()
                }
            },
            1,
            0,
            false,
            ANConstants.COLOR_GREY
        )
        dialog2!!.showDialog()
    }

    fun userBlockedDialog() {
        // Stored in dialog rather than dialog2, so it does not replace the common dialog
        // reference; it uses the blocked icon and message, with help as the second label.
        dialog = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.blocked_dialog_icon,
            activityContext.getResources().getString(R.string.blocked_message),
            R.string.okay,
            R.string.help,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    // Dismissing leaves the blocked user on this screen, with no data saved and no
                    // navigation.
                    dialog?.dismiss()
                }
            },
            1,
            0,
            true,
            ANConstants.COLOR_GREY
        )
        dialog!!.showDialog()
    }
}
