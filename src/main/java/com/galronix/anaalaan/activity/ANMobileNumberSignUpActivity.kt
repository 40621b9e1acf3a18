/*
 * Collects a dial code and a mobile number, sends them to the sign-up endpoint and, on success,
 * passes both the request and the response to ANMobileNumberOtpVerifyActivity. On creation it also
 * fetches registration items in the background to fill countryList, which is handed to the country
 * picker; if the picker opens before that call succeeds, the list extra is null. The picker's
 * result sets countryData, which supplies the dial code, the flag shown beside it and the flag
 * forwarded to the OTP screen. Validation failures and non-success responses all go through one
 * ANDialog held in dialog2.
 */
package com.galronix.anaalaan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.api.response.register.ANRegistrationItemResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANCountryCodeDialog
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import kotlinx.android.synthetic.main.activity_mobile_sign_up.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANMobileNumberSignUpActivity : ANBaseActivity(), View.OnClickListener {

    /**
     * Record which field the picker was opened for; onActivityResult writes the dial code and flag
     * only when isDialCode is set.
     */
    private var isNationality: Boolean = false
    private var isResidence: Boolean = false
    private var isDialCode: Boolean = false
    /**
     * Kept as a field so the success callback, which runs later, can forward the exact request
     * that was sent.
     */
    private var loginMobileRequest: ANLoginMobileRequest? = null
    private var countryData: ANCountry? = null
    private var countryList: ArrayList<ANCountry>? = null
    /**
     * Replaced on every showCommonDialog call, so the OK callback dismisses whichever dialog was
     * created most recently.
     */
    var dialog2: ANDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_sign_up)
        initViews()
        // Started before the user can tap anything, so the country list is usually loaded by the
        // time the picker opens.
        registrationItems()
        setupListeners()
    }

    private fun initViews() {
        header_text.text = getString(R.string.sign_up)
    }

    private fun setupListeners() {
        back.setOnClickListener(this)
        mobileCodeLayout.setOnClickListener(this)
        signUpWithMobile.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The non-null assertion throws if the click arrives without a view.
        when (view!!.id) {
            R.id.back -> {
                finish()
            }

            R.id.mobileCodeLayout -> {
                isDialCode = true
                isNationality = false
                isResidence = false
                selectNationality()
            }

            R.id.signUpWithMobile -> {
                signUpWithMobileCall()
            }
        }
    }

    private fun signUpWithMobileCall() {
        loginMobileRequest = getLoginMobileRequest()
        // Stops before any network call when validation fails; getLoginMobileRequest has already
        // shown the reason.
        val requestData = loginMobileRequest ?: return
        // Paired with requestDidFinish in both callbacks, so the progress state is cleared on
        // success and on failure alike.
        requestDidStart()

        ANRetrofitClient.create(activityContext).signUpMobile(requestData)
            .enqueue(object : Callback<ANLoginMobileResponse> {
                override fun onFailure(call: Call<ANLoginMobileResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANLoginMobileResponse>,
                    response: Response<ANLoginMobileResponse>
                ) {
                    requestDidFinish()
                    // Retrofit returns a null body for non-2xx HTTP responses, so those end
                    // silently once progress is cleared.
                    val responseData = response.body()
                    if (responseData != null) {
                        // Branches on the statusCode inside the body, not the HTTP status; every
                        // non-success code shows the message in a dialog, and a null message shows
                        // nothing.
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                responseData.message?.let { showToast(it) }
                                loginMobileOtpVerify(responseData)
                            }

                            ANApiConstants.FAILURE_CODE -> {
                                responseData.message?.let { showCommonDialog(it) }
                            }

                            ANApiConstants.CHANGE_RESPONSE_CODE -> {
                                responseData.message?.let { showCommonDialog(it) }
                            }

                            else -> {
                                responseData.message?.let { showCommonDialog(it) }
                            }
                        }
                    }
                }
            })
    }

    private fun loginMobileOtpVerify(userResponseData: ANLoginMobileResponse?) {
        val intent = Intent(this, ANMobileNumberOtpVerifyActivity::class.java)
        loginMobileRequest?.let { intent.putExtra("LOGIN_REQUEST_DATA", it) }
        intent.putExtra("LOGIN_RESPONSE_DATA", userResponseData)
        intent.putExtra("COUNTRY_FLAG", countryData?.flag)
        intent.putExtra("IS_FROM_LOGIN_MOBILE", false)
        startActivity(intent)
    }

    /**
     * Checks the dial code before the mobile number, and only the first empty field is reported;
     * with both empty, only the country-code message appears.
     */
    private fun getLoginMobileRequest(): ANLoginMobileRequest? {
        if (mobileCode.getValueFromView().isNullOrEmpty()) {
            showCommonDialog(resources.getString(R.string.enter_country_code))
            return null
        } else if (ANUtils.getValueFromView(userMobile).isNullOrEmpty()) {
            showCommonDialog(resources.getString(R.string.enter_mobile))
            return null
        }
        val requestData = ANLoginMobileRequest()
        requestData.dial_code = ANUtils.getValueFromView(mobileCode)
        requestData.mobile = ANUtils.getValueFromView(userMobile)
        return requestData
    }

    private fun selectNationality() {
        val intent = Intent(this, ANCountryCodeDialog::class.java)
        intent.putExtra("COUNTRY_LIST", countryList)
        intent.putExtra("DIAL_CODE", isDialCode)
        // The request code is checked again in onActivityResult to recognise this picker's result.
        startActivityForResult(intent, 1205)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1205 && intent != null) {
                // countryData is replaced for every OK result of this request, whatever the flags
                // say; the non-null cast throws if the Intent lacks SELECTED_COUNTRY.
                countryData = intent.getSerializableExtra("SELECTED_COUNTRY") as ANCountry
                if (isDialCode) {
                    ANUtils.setValueToView(mobileCode, countryData?.dial_code)
                    flagSelected.loadImage(countryData?.flag)
                }
            }
        }
        // Forwarded to the base class for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    private fun registrationItems() {

        // These headers are built on each call and go through create1 rather than the create
        // client used for sign-up.
        var ll_headers: HashMap<String, String> = HashMap<String, String>()
        ll_headers.put("Authorization", "Bearer YOUR_API_TOKEN")
        ll_headers.put("language", "ar")
        ll_headers.put("Content-Type", "application/json")

        requestDidStart()
        ANRetrofitClient.create1(activityContext).registrationItems(ll_headers)
            .enqueue(object : Callback<ANRegistrationItemResponse> {
                override fun onFailure(call: Call<ANRegistrationItemResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANRegistrationItemResponse>,
                    response: Response<ANRegistrationItemResponse>
                ) {
                    requestDidFinish()
                    val responseData = response.body()
                    if (responseData != null) {
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                responseData.let {
                                    // countryList keeps its earlier value when data is null; the
                                    // cast requires the parsed list to be an ArrayList.
                                    it.data?.let { value ->
                                        countryList = value.country as ArrayList<ANCountry>
                                    }
                                }
                            }

                            // A session-out status is taken with no action and no message.
                            ANApiConstants.SESSION_OUT_CODE -> {

                            }

                            else -> {
                                showToast(responseData.message)
                            }
                        }
                    }
                }
            })
    }

    private fun showCommonDialog(string: String)  {
        // A new dialog is built on each call; the OK button only dismisses it.
        dialog2 = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.app_logo_icon,
            string,
            R.string.okay,
            R.string.cancel,
            object :
                ANDialogCallBack {
                override fun onCancel(data: Objects?, requestCode: Int) {
                    super.onCancel(data, requestCode)
                }

                override fun onOk(data: Objects?, requestCode: Int) {
                    dialog2?.dismiss()
                }
            },
            1, 0, false, ANConstants.COLOR_GREY
        )
        dialog2!!.showDialog()


    }
}
