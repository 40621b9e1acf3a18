/*
 * Shows a fullscreen splash, applies the Arabic locale, then asks the server whether a newer build
 * exists before moving on. onCreate sets up the window and calls setLanguage, which starts
 * versionCheck; its asynchronous callback either opens the update dialog or calls initSTimer.
 * initSTimer waits 3000 ms, finishes the splash and opens the home screen when a stored user id
 * exists, otherwise the onboarding video. The dialog's OK button opens the store listing, and
 * timed navigation resumes only if no activity can open that link.
 */
package com.galronix.anaalaan.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.onboarding.ANOnBoardingVideoActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANVersionCheckRequest
import com.galronix.anaalaan.api.response.versioncheck.ANVersionCheckResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.openLink
import java.util.Objects
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANSplashActivity : ANBaseActivity() {

    /**
     * Kept as a field so the OK callback can dismiss the same dialog instance it belongs to.
     */
    var updateDialog: ANDialog? = null

    private var userData = ANUserData()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flags and the no-title feature are set before setContentView, because
        // requestFeature throws once content has been added.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_an_splash)
        setLanguage()

    }

    /**
     * Sends the installed versionCode with platform "Android". An update flag shows the update
     * dialog; otherwise navigation runs after the splash delay. A null body or a failed call also
     * falls back to navigation after the splash delay.
     */
    private fun versionCheck() {
        // Flags 0 asks for basic package info only; versionCode is the integer build number sent
        // to the server.
        var packageInfo = packageManager.getPackageInfo(packageName,0)
        val request = ANVersionCheckRequest()
        request.appVersionNumber = packageInfo.versionCode
        request.platform = "Android"
        ANRetrofitClient.create(activityContext).versionCheck(request).enqueue(object : Callback<ANVersionCheckResponse?>{
            override fun onResponse(call: Call<ANVersionCheckResponse?>, response: Response<ANVersionCheckResponse?>) {
                response.body()?.let {
                    // Comparing with true treats a null data object or a null flag as no update
                    // being available.
                    if (it.data?.available == true) {
                        appUpdateDialog()
                    } else {
                        initSTimer()
                    }
                } ?: initSTimer()
            }

            override fun onFailure(call: Call<ANVersionCheckResponse?>, t: Throwable) {
                // The failure message is shown, but the splash still proceeds to navigation
                // instead of stopping.
                showToast(t.localizedMessage)
                initSTimer()
            }

        })
    }

    /**
     * Builds and shows the update prompt; onCancel only runs the interface default and starts no
     * timer, so the splash stays up after a cancel.
     */
    fun appUpdateDialog(){
        this.updateDialog = ANDialog(
                activityContext,
                R.layout.ana_al_aan_dailog,
                R.drawable.app_logo_icon,
                activityContext.resources.getString(R.string.new_update_available),
                R.string.okay,
                R.string.help,
                object : ANDialogCallBack {

                    override fun onCancel(objects: Objects?, apiId: Int) {
                        super.onCancel(objects, apiId)
                    }

                    override fun onOk(data: Objects?, apiCode: Int) {
                        updateDialog?.dismiss()
                        try
                        {
                            // On success the splash neither finishes nor navigates, so returning
                            // from the store lands back on this screen.
                            openLink("https://play.google.com/store/apps/details?id=com.galronix.anaalaan", this@ANSplashActivity)
                        }
                        catch (e:ActivityNotFoundException)
                        {
                            // No activity could handle the store link, so the normal delayed
                            // navigation runs instead.
                            initSTimer()
                            e.printStackTrace()
                        }
                    }
                }, 1, 0, false,
                ANConstants.COLOR_GREY)
        updateDialog!!.showDialog()

    }

    /**
     * Handler() binds to the calling thread's Looper; on Android, Retrofit delivers its callbacks
     * on the main thread, so the Runnable runs on the UI thread.
     */
    private fun initSTimer() {

        Handler().postDelayed(Runnable {
            finish()
            // A non-null stored user id is taken to mean the user is signed in.
            if (ANPreference.getUserId(activityContext) != null) {
                startActivity(Intent(this@ANSplashActivity, ANHomeActivity::class.java))
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            } else {
                startActivity(Intent(this@ANSplashActivity, ANOnBoardingVideoActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }, 3000)
    }

    private fun setLanguage() {
        ANUtils.setLanguage(activityContext,"ar")
        // The locale is applied before the version check, so strings loaded later for the update
        // dialog use it.
        versionCheck()
    }

}
