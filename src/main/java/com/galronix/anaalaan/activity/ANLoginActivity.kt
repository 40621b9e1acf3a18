/*
 * The login screen wires its buttons in onCreate and, in the same step, starts fetching the
 * country list that the dial-code picker later receives. Mobile login posts the dial code and
 * number with the guest headers. On success it hands both the request and the reply to the OTP
 * screen. The social buttons go through the base class, which calls back into connectWithSocial
 * with a platform id. A successful social login stores the user, sets Arabic and clears the task
 * before opening home. countryList and countryData are filled by asynchronous callbacks and by the
 * picker result, and are read later by the picker and OTP intents.
 */
package com.galronix.anaalaan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.request.ANLoginRequest
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.api.response.register.ANRegistrationItemResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANCountryCodeDialog
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import java.util.Objects
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Login screen: sign in with a mobile number (then the OTP screen) or with a Facebook, Twitter or
 * Instagram account linked before; new users go on to sign-up.
 */
class ANLoginActivity : ANSocialActivity(), View.OnClickListener {

    /**
     * Set only by a picker result; until one arrives it stays null, so the OTP screen then gets a
     * null flag.
     */
    private var countryData: ANCountry? = null
    /**
     * Stays null until the registrationItems reply arrives, so tapping the code field before then
     * passes null to the picker.
     */
    private var countryList: ArrayList<ANCountry>? = null
    // Guest calls carry these headers themselves, as on the sign-up and OTP screens.
    private val headers = hashMapOf("Authorization" to "Bearer YOUR_API_TOKEN", "language" to "ar", "Content-Type" to "application/json")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The country request starts before any click can open the picker, but nothing waits for
        // it to finish.
        registrationItems()
        mobileCodeLayout.setOnClickListener(this)
        loginWithMobile.setOnClickListener(this)
        signUp.setOnClickListener(this)
        loginFacebook.setOnClickListener(this)
        loginTwitter.setOnClickListener(this)
        loginInstagram.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // view!! throws on a null view; ids not listed here fall through with no action.
        when (view!!.id) {
            R.id.mobileCodeLayout -> {
                val intent = Intent(this, ANCountryCodeDialog::class.java)
                intent.putExtra("COUNTRY_LIST", countryList)
                intent.putExtra("DIAL_CODE", true)
                // 1205 is the request code that onActivityResult checks before it accepts the
                // picked country.
                startActivityForResult(intent, 1205)
            }
            R.id.loginWithMobile -> loginWithMobileCall()
            // Sign-up opens without finishing this screen, so back returns here.
            R.id.signUp -> startActivity(Intent(this, ANMobileNumberSignUpActivity::class.java))
            R.id.loginFacebook -> connectWithFaceBook()
            R.id.loginTwitter -> connectWithTwitter()
            R.id.loginInstagram -> connectWithInstagram()
        }
    }

    private fun loginWithMobileCall() {
        // The dial code is checked before the number, so only the first missing field is reported.
        if (mobileCode.text.isNullOrEmpty()) {
            showCommonDialog(getString(R.string.enter_country_code))
            return
        } else if (userMobile.text.isNullOrEmpty()) {
            showCommonDialog(getString(R.string.enter_mobile))
            return
        }
        // This same object is later put in the OTP intent, so the dial code and number typed here
        // reach that screen.
        val request = ANLoginMobileRequest()
        request.dial_code = mobileCode.text.toString()
        request.mobile = userMobile.text.toString()
        // requestDidStart pairs with requestDidFinish in both callbacks, so every outcome ends the
        // loading state.
        requestDidStart()
        // create1 adds no headers of its own, so this map is the only source of Authorization and
        // language for the call.
        ANRetrofitClient.create1(activityContext).loginMobile(headers, request)
            .enqueue(object : Callback<ANLoginMobileResponse> {
                override fun onFailure(call: Call<ANLoginMobileResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(call: Call<ANLoginMobileResponse>, response: Response<ANLoginMobileResponse>) {
                    requestDidFinish()
                    // A reply with no body, as Retrofit gives for a non-2xx status, ends here
                    // silently after the loading state is cleared.
                    val responseData = response.body() ?: return
                    // Only 10000 moves on to OTP verification; other codes show the server message.
                    if (responseData.statusCode == ANApiConstants.SUCCESS_CODE) {
                        responseData.message?.let { showToast(it) }
                        val intent = Intent(activityContext, ANMobileNumberOtpVerifyActivity::class.java)
                        intent.putExtra("LOGIN_REQUEST_DATA", request)
                        intent.putExtra("LOGIN_RESPONSE_DATA", responseData)
                        // Null when no country was picked from the dialog.
                        intent.putExtra("COUNTRY_FLAG", countryData?.flag)
                        intent.putExtra("IS_FROM_LOGIN_MOBILE", true)
                        startActivity(intent)
                    } else {
                        responseData.message?.let { showCommonDialog(it) }
                    }
                }
            })
    }

    /**
     * Signs in with the platform account; the server answers 10000 only for an account linked to
     * a user.
     */
    override fun connectWithSocial(platform: String?, id: String?) {
        val login = ANLoginRequest()
        login.platformUserId = id
        login.platform = platform
        requestDidStart()
        // create attaches the stored token, session id and language, unlike the create1 client
        // used for mobile login.
        ANRetrofitClient.create(activityContext).loginWithSocial(login).enqueue(object : Callback<ANUserDataResponse> {
            override fun onFailure(call: Call<ANUserDataResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANUserDataResponse>, response: Response<ANUserDataResponse>) {
                requestDidFinish()
                val userDataResponse = response.body() ?: return
                val user = userDataResponse.data
                // A non-success code and a success without data are handled alike: only the server
                // message, if any, is shown.
                if (userDataResponse.statusCode != ANApiConstants.SUCCESS_CODE || user == null) {
                    userDataResponse.message?.let { showCommonDialog(it) }
                } else if (user.is_blocked == true) {
                    // A blocked user stays on this screen with the blocked icon, and nothing is
                    // stored.
                    showCommonDialog(getString(R.string.blocked_message), R.drawable.blocked_dialog_icon)
                } else {
                    // The role and user data are stored before home starts. finishAffinity then
                    // closes this activity and every one below it in the task, so back does not
                    // return to login.
                    ANPreference.setIsEmployer(activityContext, user.is_employer)
                    ANUtils.setUserDataToPref(user, activityContext)
                    ANUtils.setLanguage(activityContext, "ar")
                    startActivity(Intent(activityContext, ANHomeActivity::class.java))
                    ActivityCompat.finishAffinity(activityContext)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results with other request codes, and cancelled or empty ones, are left to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 1205 && intent != null) {
            // The cast throws if the extra is missing or is not an ANCountry.
            countryData = intent.getSerializableExtra("SELECTED_COUNTRY") as ANCountry
            mobileCode.text = countryData?.dial_code
            flagSelected.loadImage(countryData?.flag)
        }
    }

    /**
     * Fetches the country list for the dial-code picker.
     */
    private fun registrationItems() {
        // On failure only a toast is shown and countryList stays null.
        ANRetrofitClient.create1(activityContext).registrationItems(headers)
            .enqueue(object : Callback<ANRegistrationItemResponse> {
                override fun onFailure(call: Call<ANRegistrationItemResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(call: Call<ANRegistrationItemResponse>, response: Response<ANRegistrationItemResponse>) {
                    // The cast throws if country is not an ArrayList.
                    response.body()?.data?.let { countryList = it.country as ArrayList<ANCountry> }
                }
            })
    }

    /**
     * The icon defaults to the app logo; only the blocked case passes another.
     */
    private fun showCommonDialog(message: String, icon: Int = R.drawable.app_logo_icon) {
        // Replaces the inherited dialog field, so the OK button dismisses the most recently shown
        // dialog.
        dialog = ANDialog(activityContext, R.layout.ana_al_aan_dailog, icon, message, R.string.okay, R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            }, 1, 0, false, ANConstants.COLOR_GREY)
        dialog!!.showDialog()
    }
}
