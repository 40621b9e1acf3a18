/*
 * Lets a user who is registering link a Facebook, Twitter or Instagram account, or skip, and then
 * moves on to the home screen. onCreate reads the user passed in as USER_DATA; initData greys out
 * platforms that are already linked, and setupListeners sends every tap to onClick. A platform tap
 * sets the isEnabled lock and calls a connectWith method from the parent class. connectWithSocial
 * overrides a parent method: it takes a platform and id, sends them to the server and, on success,
 * opens a points dialog whose OK button leads home through onOk.
 */
package com.galronix.anaalaan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityCompat

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.register.ANProfilePictureRegisterActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginRequest
import com.galronix.anaalaan.api.response.register.ANSocialMediaLinkResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView

import java.util.Objects

import retrofit2.Call
import retrofit2.Response

class ANSocialMediaLinkActivity : ANSocialActivity(), View.OnClickListener, ANDialogCallBack {

    private var selectedPlatform: String = ""
    /**
     * Starts as an empty ANUserData when no extra is passed. It is sent back unchanged to the
     * profile picture screen when the user goes back.
     */
    private var userData: ANUserData = ANUserData()
    /**
     * isEnabled guards against more than one link at a time. A tap on any platform sets it true,
     * and later taps are ignored until connectWithSocial gets an answer or fails and sets it back
     * to false.
     */
    private var isEnabled: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_links)
        // The extra is checked before the cast because casting a null to the non-null ANUserData
        // would throw.
        if (intent.getSerializableExtra("USER_DATA") != null) {
            userData = intent.getSerializableExtra("USER_DATA") as ANUserData
        }
        initData()
        setupListeners()
    }

    private fun initData() {
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).text = resources.getString(R.string.registration_title)
        findViewById<ImageView>(R.id.back).visibility = View.VISIBLE
        // A stored profile picture is loaded into the circular view. With none stored, the
        // placeholder drawable is shown instead.
        if (ANPreference.getProfilePic(activityContext) != null) {
            if (ANPreference.getProfilePic(activityContext) != null) {
                findViewById<CircularImageView>(R.id.profileImg).visibility = View.VISIBLE
                findViewById<CircularImageView>(R.id.profileImg).loadImage(ANPreference.getProfilePic(activityContext) ?: "")
            }
        } else {
            findViewById<CircularImageView>(R.id.profileImg).setImageDrawable(ANUtils.getDrawable(activityContext, R.drawable.placeholder))
        }
        // A non-null id means the platform is already linked, so its row is disabled and cannot be
        // tapped. The row also gets the normal text colour and the platform icon on its right, and
        // the font is set again. The Twitter and Instagram blocks below do the same with their own
        // ids.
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
        // The view is force-unwrapped, so a null view throws here. Ids that match no branch are
        // ignored.
        when (v!!.id) {
            R.id.back -> {
                val intent = Intent(this, ANProfilePictureRegisterActivity::class.java)
                intent.putExtra("USER_DATA", userData)
                startActivity(intent)
                finish()
            }

            // isEnabled holds only true or false in this class, so the !! cannot fail here.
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

            // Skipping goes straight home and links nothing.
            R.id.skip_text -> launchHomeScreen()
        }
    }


    fun pointsDialog(socialRegisterPoint: String) {
        // The "###" placeholder in the string is replaced by the point count. socialRegisterPoint
        // must parse as an Int, or toInt throws NumberFormatException. Request code DIALOG_OK is
        // the one onOk checks for.
        val message = activityContext.resources.getString(R.string.points_earned_message).replace("###", socialRegisterPoint, false)
        dialog = ANDialog(this, R.layout.ana_al_aan_dailog, R.drawable.points_earned, message,
                R.string.okay, R.string.okay, this, DIALOG_OK, socialRegisterPoint.toInt(),
                false, ANConstants.COLOR_GREY)
        // The dialog is shown only while the activity is not finishing, since showing a dialog for
        // a finishing activity can fail.
        if (!isFinishing) {
            dialog!!.showDialog()
        }
    }

    /**
     * Request code DIALOG_OK comes from the points dialog, so pressing OK there leads to the home
     * screen.
     */
    override fun onOk(data: Objects?, requestCode: Int) {
        if (requestCode == DIALOG_OK) {
            launchHomeScreen()
        }
        // The dialog is dismissed whatever the request code is. The safe call allows for a dialog
        // that was never created.
        dialog?.dismiss()
    }

    /**
     * requestDidStart is called before the asynchronous call is queued. Every callback path below
     * then calls requestDidFinish, except SESSION_OUT_CODE, which calls logout instead.
     */
    override fun connectWithSocial(platform: String?, id: String?) {
        val login = ANLoginRequest()
        login.platformUserId = id
        login.platform = platform
        requestDidStart()
        ANRetrofitClient.create(activityContext).connectWithSocial(login).enqueue(object : retrofit2.Callback<ANSocialMediaLinkResponse> {
            override fun onFailure(call: Call<ANSocialMediaLinkResponse>, t: Throwable) {
                // A network failure releases the lock, so the user can tap a platform again and
                // retry.
                isEnabled = false
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANSocialMediaLinkResponse>, response: Response<ANSocialMediaLinkResponse>) {
                val socialResponse = response.body()
                if (socialResponse != null) {
                    isEnabled = false
                    // For example, SUCCESS_CODE with socialRegisterPoint "50" opens a dialog
                    // showing 50 points. If data or the points value is null, no dialog opens and
                    // the user stays on this screen.
                    when (socialResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            requestDidFinish()
                            socialResponse?.data?.socialRegisterPoint?.let { pointsDialog(it) }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> logout()
                        // On FAILURE_CODE the user is sent home anyway, without a points dialog.
                        ANApiConstants.FAILURE_CODE -> {
                            requestDidFinish()
                            launchHomeScreen()
                        }
                        else -> {
                            requestDidFinish()
                        }
                    }
                    // The server's message is shown as a toast after every status code, even after
                    // launchHomeScreen has been called.
                    socialResponse.message?.let { showToast(it) }
                } else {
                    // Retrofit leaves body() null for responses that are not successful, so the
                    // HTTP reason phrase is shown as the toast instead.
                    isEnabled = false
                    requestDidFinish()
                    showToast(response.message())
                }
            }
        })
    }

    /**
     * finishAffinity closes this activity and the activities below it in the task that share its
     * affinity, so pressing back on the home screen does not return to the registration screens.
     */
    private fun launchHomeScreen() {
        startActivity(Intent(activityContext, ANHomeActivity::class.java))
        ActivityCompat.finishAffinity(activityContext)
        finish()
    }
}
