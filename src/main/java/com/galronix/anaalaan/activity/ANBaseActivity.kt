/*
 * Base activity that other screens extend. It attaches an Arabic-localised context, keeps one
 * progress dialog in a shared field, and places fragments in R.id.container with or without a back
 * stack. It also runs the logout and tier requests through ANRetrofitClient. requestDidStart and
 * requestDidFinish bracket a request so that only one dialog is held at a time. A success or
 * session-out status from the logout call, or a session-out status from the tier call, ends in
 * logout(), which clears local state and restarts at ANLoginActivity.
 */
package com.galronix.anaalaan.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.TierResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.chat.LocalStorage
import com.galronix.anaalaan.fcm.ANDeleteTokenService
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.profile.ANProfileSettingsFragment
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.showOnTop
import com.galronix.anaalaan.utils.showProgressDialog
import com.twitter.sdk.android.core.TwitterCore

import io.caltevia.sdk.CalteVia

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class ANBaseActivity : AppCompatActivity() {
    var dialog: ANDialog? = null
    private var progressDialogue: Dialog? = null

    lateinit var activityContext: AppCompatActivity

    override fun attachBaseContext(newBase: Context) {
        // The context returned by ANUtils.setAppLanguage for "ar" becomes the base, so resources
        // resolved through this activity come from that wrapped context.
        super.attachBaseContext(ANUtils.setAppLanguage(newBase, "ar"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested only below Android O; from O on, the requested orientation is left
        // unchanged here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        // activityContext is lateinit, so calling showToast, the dialogs or the API methods before
        // this assignment throws UninitializedPropertyAccessException.
        activityContext = this
        facebookHashKey(activityContext)
    }
    fun requestDidStart() {
        // A dialog is created only when none is held, so repeated starts show one dialog; if
        // showing throws, the field stays null and the next call tries again.
        if (progressDialogue == null) {
            try {
                progressDialogue = activityContext.showProgressDialog()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun requestDidFinish() {
        // The dialog is dismissed only while it is showing, so one that exists but is hidden stays
        // referenced and blocks requestDidStart from creating another.
        if (progressDialogue != null && progressDialogue!!.isShowing()) {
            try {
                progressDialogue!!.dismiss()
                progressDialogue = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Logs the signing certificate hash used for Facebook login setup.
    fun facebookHashKey(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(
                "com.galronix.anaalaan",
                PackageManager.GET_SIGNATURES
            )
            // One SHA digest is logged per signing certificate, Base64-encoded with DEFAULT flags,
            // which ends the string with a newline.
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                val text = "Print the hashKey for Facebook :$keyHash"
                Log.e("", text)
                Log.e(
                    "KeyHash:" + keyHash,
                    "and  here : $keyHash"
                )
                Base64.encodeToString(md.digest(), Base64.DEFAULT)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }

    protected fun showToast(message: String?) {
        // A null message is dropped silently, so a failure whose localized message is null shows
        // nothing.
        if (message != null) {
            Toast(activityContext).showOnTop(activityContext, message)
        }
    }

    fun changeFragment(
        fragment: Fragment,
        tag: String,
        allowBackStack: Boolean = true
    ) {
        // With a back stack, the fragment is added on top so the earlier ones stay in the
        // container. The listener is removed before it is re-added, so repeated calls register it
        // only once.
        if (allowBackStack) {
            supportFragmentManager.removeOnBackStackChangedListener(listener)
            supportFragmentManager.addOnBackStackChangedListener(listener)
            supportFragmentManager.beginTransaction().add(R.id.container, fragment)
                .addToBackStack(tag)
                .commit()
        } else {
            // Without a back stack the container's contents are replaced, and the listener is not
            // touched.
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    /**
     * One listener instance is kept for the activity. After a back-stack change, if the top fragment is
     * ANProfileSettingsFragment, its onResume is called directly.
     */
    private val listener: FragmentManager.OnBackStackChangedListener =
        FragmentManager.OnBackStackChangedListener {
            val fragment = activeFragment
            if (fragment != null && fragment is ANProfileSettingsFragment) {
                fragment.onResume()
            }
        }

    protected val activeFragmentCount: Int
        get() = if (supportFragmentManager != null) {
            // Both branches yield backStackEntryCount, so for example 3 entries give 3 and an
            // empty stack gives 0.
            if (supportFragmentManager.backStackEntryCount == 0) 0 else supportFragmentManager.backStackEntryCount
        } else {
            0
        }

    protected val activeFragment: ANBaseFragment?
        get() {
            val manager = supportFragmentManager
            return if (manager != null) {
                // An empty back stack gives null even if a fragment placed by replace is showing.
                // Otherwise the cast throws if the container holds a non-ANBaseFragment or
                // nothing.
                if (manager.backStackEntryCount == 0) {
                    null
                } else {
                    manager.findFragmentById(R.id.container) as ANBaseFragment
                }
            } else null
        }

    fun popFragment() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Pops the top entry synchronously, which also fires the back-stack listener registered by
        // changeFragment.
        manager.popBackStackImmediate()
        transaction.commit()
    }
    fun logoutANDialog() {
        // The dialog is kept in the field so its callbacks can dismiss it; OK dismisses and calls
        // the logout endpoint, and cancel only dismisses.
        dialog = ANDialog(
            activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.logout_large,
            activityContext.resources.getString(R.string.logout_message),
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                    logoutApi()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            },
            DIALOG_OK,
            0,
            true,
            ANConstants.COLOR_GREY
        )
        dialog?.showDialog()
    }

    private fun logoutApi() {
        // The progress dialog wraps the request. A null body only closes the dialog, and a network
        // failure shows a toast but leaves the user logged in.
        requestDidStart()
        val call = ANRetrofitClient.create(
            activityContext
        ).logout()
        call.enqueue(object : Callback<ANBaseResponse> {
            override fun onResponse(
                call: Call<ANBaseResponse>,
                response: Response<ANBaseResponse>
            ) {
                requestDidFinish()
                val logoutResponse = response.body()
                logoutResponse?.let {
                    // Success and session-out both end the session locally; any other status shows
                    // the server message.
                    when (it.getStatusCode()) {
                        ANApiConstants.SUCCESS_CODE -> {
                            logout()
                        }

                        ANApiConstants.SESSION_OUT_CODE -> {
                            logout()
                        }

                        else -> showToast(it.getMessage())
                    }
                }
            }

            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }
        })
    }

    fun logout() {
        // The chat identity is cleared and ANDeleteTokenService is started. Each stored field is
        // then nulled before the whole preferences file is cleared.
        CalteVia.disconnect { }
        LocalStorage.getInstance()?.userId = null
        LocalStorage.getInstance()?.username = null
        val tokenService = Intent(activityContext, ANDeleteTokenService::class.java)
        startService(tokenService)
        ANPreference.setProfilePic(activityContext, null)
        ANPreference.setUserId(activityContext, null)
        ANPreference.setUserName(activityContext, null)
        ANPreference.setUserNickname(activityContext, null)
        ANPreference.setEmail(activityContext, null)
        ANPreference.setMobile(activityContext, null)
        ANPreference.setSessionId(activityContext, null)
        ANPreference.setTier(
            activityContext, 0
        )
        ANPreference.setHigherTier(activityContext, false)
        ANPreference.setApiToken(activityContext, null)
        val editor = ANPreference.getSharedPreferences(activityContext).edit()
        editor.clear()
        editor.apply()
        val cookieManager = CookieManager.getInstance()
        // Below API 21, CookieSyncManager is created before session cookies are removed.
        if (Build.VERSION.SDK_INT < 21) CookieSyncManager.createInstance(this)
        cookieManager.removeSessionCookie()

        val twitterCore = TwitterCore.getInstance()
        val twitterSessionManager = twitterCore.sessionManager
        twitterSessionManager.clearActiveSession()
        // Login is started and finishAffinity then closes this task's activities, so back does not
        // return to a logged-in screen.
        startActivity(
            Intent(
                activityContext,
                ANLoginActivity::class.java
            )
        )
        ActivityCompat.finishAffinity(
            activityContext
        )
    }

    /**
     * No progress dialog is shown here. On failure only a toast appears.
     */
    fun getTier(tierUpdateCallback: TierUpdateCallback?) {
        val tierCall = ANRetrofitClient.create(activityContext).getTier()
        tierCall.enqueue(object : Callback<TierResponse?> {
            override fun onResponse(
                call: Call<TierResponse?>,
                response: Response<TierResponse?>
            ) {
                val tierResponse = response.body()
                if (tierResponse != null) {
                    when (tierResponse.getStatusCode()) {
                        ANApiConstants.SUCCESS_CODE -> {
                            val data = tierResponse.data
                            // isHigherTier and tier are each stored only when non-null. The
                            // callback still fires when data is present but both are null, and a
                            // null data skips it.
                            if (data != null) {
                                data.isHigherTier?.let {
                                    ANPreference.setHigherTier(
                                        activityContext,
                                        it
                                    )
                                }
                                data.tier?.let { ANPreference.setTier(activityContext, it) }
                                tierUpdateCallback?.onTierUpdated()
                            }
                        }

                        ANApiConstants.SESSION_OUT_CODE -> {
                            logout()
                        }

                        else -> showToast(tierResponse.getMessage())
                    }
                }
            }

            override fun onFailure(call: Call<TierResponse?>, t: Throwable) {
                showToast(t.message)
            }
        })
    }

    companion object {
        /**
         * Request code passed to ANDialog for the logout confirmation.
         */
        const val DIALOG_OK = 1
    }

    /**
     * Notified by getTier after the returned tier values are stored.
     */
    interface TierUpdateCallback {
        fun onTierUpdated()
    }
}
