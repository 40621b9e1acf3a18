package com.galronix.anaalaan.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.register.ANProfilePictureRegisterActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.FacebookResponse
import com.galronix.anaalaan.api.request.ANLoginRequest
import com.galronix.anaalaan.api.response.register.ANSocialMediaLinkResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.instagram.InstagramApp
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.gson.Gson
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User

import java.util.Objects

import retrofit2.Call
import retrofit2.Response

/**
 * Registration step that links one Facebook, Twitter or Instagram account to the user. After a
 * link or a skip, it opens the home screen.
 */
class ANSocialMediaLinkActivity : ANBaseActivity(), View.OnClickListener, ANDialogCallBack {

    private var callbackManager: CallbackManager? = null
    private var mApp: InstagramApp? = null
    private var client: TwitterAuthClient? = null
    private var selectedPlatform: String = ""
    private var userData: ANUserData = ANUserData()
    /**
     * isEnabled guards against more than one link at a time. A tap on any platform sets it true,
     * and later taps are ignored until connectWithSocial gets a non-null response body and sets it
     * back to false.
     */
    private var isEnabled: Boolean? = false
    /**
     * Returns the active Twitter session, or null when none is stored.
     */
    private val session: TwitterSession?
        get() {
            val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
            return if (twitterSession != null) {
                twitterSession
            } else {
                null
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_links)
        // USER_DATA is optional. Without it, userData keeps its default instance.
        if (intent.getSerializableExtra("USER_DATA") != null) {
            userData = intent.getSerializableExtra("USER_DATA") as ANUserData
        }
        client = TwitterAuthClient()
        initData()
        initFaceBook()
        initInstagram()
        setupListeners()
    }

    private fun initData() {
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).text = resources.getString(R.string.registration_title)
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
        if (ANPreference.getProfilePic(activityContext) != null) {
            if (ANPreference.getProfilePic(activityContext) != null) {
                findViewById<CircularImageView>(R.id.profileImg).visibility = View.VISIBLE
                findViewById<CircularImageView>(R.id.profileImg).loadImage(ANPreference.getProfilePic(activityContext) ?: "")
            }
        } else {
            findViewById<CircularImageView>(R.id.profileImg).setImageDrawable(ANUtils.getDrawable(activityContext, R.drawable.placeholder))
        }
        // A platform already linked (its id is not null) gets its button disabled and shown with
        // that platform's icon.
        if (userData.faceebookId != null) {
            findViewById<ANHelveticaNeueTextView>(R.id.link_facebook).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.link_facebook).setTextColor(ANUtils.getColor(activityContext, R.color.text_color))
            findViewById<ANHelveticaNeueTextView>(R.id.link_facebook).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.facebook_icon, 0)
            ANUtils.setCustomFont(activityContext, findViewById<ANHelveticaNeueTextView>(R.id.link_facebook))
        }
        if (userData.twitterId != null) {
            findViewById<ANHelveticaNeueTextView>(R.id.link_twitter).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.link_twitter).setTextColor(ANUtils.getColor(activityContext, R.color.text_color))
            findViewById<ANHelveticaNeueTextView>(R.id.link_twitter).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.twitter_icon, 0)
            ANUtils.setCustomFont(activityContext, findViewById<ANHelveticaNeueTextView>(R.id.link_twitter))
        }
        if (userData.instagramId != null) {
            findViewById<ANHelveticaNeueTextView>(R.id.link_instagram).isEnabled = false
            findViewById<ANHelveticaNeueTextView>(R.id.link_instagram).setTextColor(ANUtils.getColor(activityContext, R.color.text_color))
            findViewById<ANHelveticaNeueTextView>(R.id.link_instagram).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.instagram_icon, 0)
            ANUtils.setCustomFont(activityContext, findViewById<ANHelveticaNeueTextView>(R.id.link_instagram))
        }
    }

    private fun setupListeners() {
        findViewById<ANHelveticaNeueTextView>(R.id.link_facebook).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.link_instagram).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.link_twitter).setOnClickListener(this)
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back -> {
                // Back goes to the profile picture step and carries the same userData.
                val intent = Intent(this, ANProfilePictureRegisterActivity::class.java)
                intent.putExtra("USER_DATA", userData)
                startActivity(intent)
                finish()
            }

            R.id.link_facebook -> if (!isEnabled!!) {
                isEnabled = true
                selectedPlatform = "facebook"
                connectWithFaceBook()
            }

            R.id.link_twitter -> if (!isEnabled!!) {
                isEnabled = true
                selectedPlatform = "twitter"
                connectWithTwitter()
            }

            R.id.link_instagram -> if (!isEnabled!!) {
                isEnabled = true
                selectedPlatform = "instagram"
                connectWithInstagram()
            }

            R.id.skip_text -> launchHomeScreen()
        }
    }


    fun pointsDialog(socialRegisterPoint: String) {
        // The "###" placeholder in the string is replaced by the point count. socialRegisterPoint
        // must parse as an Int, or toInt throws NumberFormatException. Request code 1 is the one
        // onOk checks for.
        val message = activityContext.resources.getString(R.string.points_earned_message).replace("###", socialRegisterPoint, false)
        dialog = ANDialog(this, R.layout.ana_al_aan_dailog, R.drawable.points_earned, message,
                R.string.okay, R.string.okay, this, 1, socialRegisterPoint.toInt(),
                false, ANConstants.COLOR_GREY)
        // Showing a dialog on an activity that is finishing can fail, because its window is being
        // torn down.
        if (!isFinishing) {
            dialog!!.showDialog()
        }
    }

    /**
     * Request code 1 comes from the points dialog, so pressing OK there leads to the home screen.
     */
    override fun onOk(data: Objects?, requestCode: Int) {
        if (requestCode == 1) {
            launchHomeScreen()
        }
        dialog?.dismiss()
    }

    /**
     * Sends the platform name and platform user id to the server. A network failure clears the
     * progress state and shows the error text.
     */
    fun connectWithSocial(platform: String?, id: String?) {
        val login = ANLoginRequest()
        login.platformUserId = id
        login.platform = platform
        requestDidStart()
        ANRetrofitClient.create(activityContext).connectWithSocial(login).enqueue(object : retrofit2.Callback<ANSocialMediaLinkResponse> {
            override fun onFailure(call: Call<ANSocialMediaLinkResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANSocialMediaLinkResponse>, response: Response<ANSocialMediaLinkResponse>) {
                val socialResponse = response.body()
                if (socialResponse != null) {
                    isEnabled = false
                    // 10000 shows the points dialog, 20000 goes straight to the home screen, and
                    // 30000 logs out. Whatever the branch, a non-null message is shown as a toast
                    // afterwards.
                    when (socialResponse.statusCode) {
                        10000 -> {
                            requestDidFinish()
                            socialResponse?.data?.socialRegisterPoint?.let { pointsDialog(it) }
                        }
                        30000 -> logout()
                        20000 -> {
                            requestDidFinish()
                            launchHomeScreen()
                        }
                        else -> {
                            showToast(socialResponse.message)
                        }
                    }
                    socialResponse.message?.let { showToast(it) }
                }
            }
        })
    }

    private fun launchHomeScreen() {
        startActivity(Intent(activityContext, ANHomeActivity::class.java))
        // Clears the whole registration task, so pressing back from home does not return to these
        // screens.
        ActivityCompat.finishAffinity(activityContext)
        finish()
    }

    private fun initFaceBook() {
        // The SDK is initialized before LoginManager and the callback manager are used.
        FacebookSdk.sdkInitialize(this)
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken.token.toString()
                // The Graph "me" request returns the listed fields, but only the parsed id is
                // passed on. A null parse or any exception sends nothing to the server.
                val request = GraphRequest.newMeRequest(loginResult.accessToken
                ) { `object`, response ->
                    try {
                        val facebookResponse = Gson().fromJson<FacebookResponse>(`object`.toString(),
                                FacebookResponse::class.java)
                        if (facebookResponse != null) {
                            connectWithSocial("facebook", facebookResponse.id)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val parameters = Bundle()
                parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Log.i("Cancelled", "Cancelled")
            }

            override fun onError(exception: FacebookException) {
                Log.i("onError", "" + exception.stackTrace)
            }
        })
    }

    private fun connectWithFaceBook() {
        if (ANUtils.isInternetOn(this)) {
            // Logging out first forces a fresh Facebook login, so the token belongs to the account
            // picked now.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf("public_profile", "public_profile", "email"))
        } else {
            showToast(resources.getString(R.string.no_network))
        }
    }

    private fun connectWithTwitter() {
        if (ANUtils.isInternetOn(activityContext)) {
            // An existing Twitter session is reused instead of authorizing again.
            if (session == null) {
                client!!.authorize(this, object : Callback<TwitterSession>() {
                    override fun success(twitterSessionResult: Result<TwitterSession>) {
                        val session = twitterSessionResult.data
                        fetchTwitterEmail(session)
                    }

                    override fun failure(e: TwitterException) {
                        showToast("Failed to authenticate. Please try again.")
                    }
                })
            } else {
                showToast("User already authenticated")
                fetchTwitterEmail(session)
            }
        }
    }

    fun fetchTwitterEmail(twitterSession: TwitterSession?) {
        // The email in the result is never read. A successful email request only moves on to
        // verifyCredentials, whose user id is what gets sent to the server.
        client!!.requestEmail(twitterSession, object : Callback<String>() {
            override fun success(result: Result<String>) {
                fetchTwitterImage()
            }

            override fun failure(exception: TwitterException) {
                showToast("Failed to authenticate. Please try again.")
            }
        })
    }

    private fun fetchTwitterImage() {
        val twitterApiClient = TwitterCore.getInstance().apiClient
        // The arguments are includeEntities = true, skipStatus = false and includeEmail = true.
        val call = twitterApiClient.accountService.verifyCredentials(true, false, true)
        call.enqueue(object : Callback<User>() {
            override fun success(twitterResult: Result<User>) {
                val user = twitterResult.data
                if (user != null) {
                    connectWithSocial("twitter", user.id.toString())
                }
            }

            override fun failure(exception: TwitterException) {
                showToast("Failed to authenticate. Please try again.")
            }
        })
    }

    private fun initInstagram() {
        // On a successful authorization, the listener fetches the user name and reports back
        // through handler.
        mApp = InstagramApp(activityContext, ANConstants.INSTAGRAM_CLIENT_ID,
                ANConstants.INSTAGRAM_CLIENT_SECRET, ANConstants.INSTAGRAM_CALLBACK_URL)
        mApp!!.setListener(object : InstagramApp.OAuthAuthenticationListener {
            override fun onSuccess() {
                mApp!!.fetchUserName(handler)
            }

            override fun onFail(error: String) {
            }
        })
    }

    /**
     * Runs on the looper of the thread that builds this activity. WHAT_FINALIZE is sent once
     * fetchUserName has filled userInfo. The TAG_ID entry is used as the Instagram platform id,
     * and the !! throws if that entry is absent.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == InstagramApp.WHAT_FINALIZE) {
                val user_name = mApp!!.userInfo[InstagramApp.TAG_ID]
                connectWithSocial("instagram", user_name!!)
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false
        }
    })

    private fun connectWithInstagram() {
        if (ANUtils.isInternetOn(activityContext)) {
            mApp!!.authorize()
        }
    }

    /**
     * Results from both SDKs arrive here. Facebook's callback manager only gets its own request
     * codes, while the Twitter client is handed every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
        if (client != null) {
            client!!.onActivityResult(requestCode, resultCode, data)
        }
    }


}
