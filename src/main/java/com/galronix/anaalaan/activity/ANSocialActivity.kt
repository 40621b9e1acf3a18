/*
 * Gets the user's id on Facebook, Twitter or Instagram and hands it to connectWithSocial with the
 * platform name. onCreate sets up the Twitter client, the Facebook login callback and
 * InstagramApp, so subclasses must call connectWithFaceBook, connectWithTwitter or
 * connectWithInstagram only after it. Facebook and Twitter sign-in results come back through
 * onActivityResult, which forwards them to callbackManager and client. Instagram's results come
 * back through its listener and then the handler. Each path ends in at most one connectWithSocial
 * call; if a step fails, the Twitter path shows a toast, the Facebook path only logs, and the
 * Instagram path is silent.
 */
package com.galronix.anaalaan.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.FacebookResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.instagram.InstagramApp
import com.galronix.anaalaan.utils.ANUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User

/**
 * Base of the screens that use a Facebook, Twitter or Instagram account (login and linking): gets
 * the user's id on the chosen platform and hands it to connectWithSocial.
 */
abstract class ANSocialActivity : ANBaseActivity() {

    private var callbackManager: CallbackManager? = null
    private var mApp: InstagramApp? = null
    private var client: TwitterAuthClient? = null
    /**
     * Null when no Twitter user is signed in, which makes connectWithTwitter start the authorize
     * flow instead of reusing a session.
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

    /**
     * Called with the platform name ("facebook", "twitter" or "instagram") and the user's id there.
     */
    abstract fun connectWithSocial(platform: String?, id: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before connectWithTwitter, fetchTwitterEmail and onActivityResult run, since
        // they read client.
        client = TwitterAuthClient()
        initFaceBook()
        initInstagram()
    }

    private fun initFaceBook() {
        FacebookSdk.sdkInitialize(this)
        callbackManager = CallbackManager.Factory.create()
        // On success, fetches the "me" profile with the listed fields, but only its id is read
        // through FacebookResponse. If that parse gives null or throws, connectWithSocial is not
        // called.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val accessToken = loginResult.accessToken.token.toString()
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

    protected fun connectWithFaceBook() {
        if (ANUtils.isInternetOn(this)) {
            // Clears the current Facebook login first, so the id reported is that of the account
            // chosen in this login.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf("public_profile", "public_profile", "email"))
        } else {
            showToast(resources.getString(R.string.no_network))
        }
    }

    protected fun connectWithTwitter() {
        // Without a network nothing happens here. Unlike the Facebook path, no toast is shown.
        if (ANUtils.isInternetOn(activityContext)) {
            // With an active session, authorize is skipped and the flow goes straight to the email
            // request, then to verifyCredentials.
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

    /**
     * The email returned is not used; success only moves the chain on to fetchTwitterImage, which
     * supplies the id.
     */
    fun fetchTwitterEmail(twitterSession: TwitterSession?) {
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
        // The arguments are includeEntities, skipStatus and includeEmail. Only the user's numeric
        // id is used, sent as text, e.g. 12345 becomes "12345".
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
        mApp = InstagramApp(activityContext, ANConstants.INSTAGRAM_CLIENT_ID,
                ANConstants.INSTAGRAM_CLIENT_SECRET, ANConstants.INSTAGRAM_CALLBACK_URL)
        // onSuccess arrives on the main thread after the code has been exchanged for a token.
        // fetchUserName then fills userInfo and posts WHAT_FINALIZE to handler. onFail is ignored,
        // so a failed Instagram sign-in gives no feedback.
        mApp!!.setListener(object : InstagramApp.OAuthAuthenticationListener {
            override fun onSuccess() {
                mApp!!.fetchUserName(handler)
            }

            override fun onFail(error: String) {
            }
        })
    }

    /**
     * Built while the activity is constructed, so it uses that thread's looper. Only WHAT_FINALIZE
     * messages are acted on.
     */
    private val handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == InstagramApp.WHAT_FINALIZE) {
                // Reads the "id" field that fetchUserName copied from the profile reply. If the
                // reply lacked it, instagramId!! throws.
                val instagramId = mApp!!.userInfo[InstagramApp.TAG_ID]
                connectWithSocial("instagram", instagramId!!)
            }
            return false
        }
    })

    protected fun connectWithInstagram() {
        if (ANUtils.isInternetOn(activityContext)) {
            // mApp is only set in onCreate, so this must not run before it. Without a network,
            // nothing happens.
            mApp!!.authorize()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only Facebook request codes reach callbackManager, which is what fires the callback
        // registered in initFaceBook.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
        // Every result, whatever its request code, is also handed to the Twitter client. This is
        // how the authorize callback in connectWithTwitter receives its result.
        if (client != null) {
            client!!.onActivityResult(requestCode, resultCode, data)
        }
    }
}
