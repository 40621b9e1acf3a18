/*
 * Walks a new user from the launcher through onboarding, sign-up, the one-time code and the
 * registration form. It then tests the profile-picture step and linking Facebook, Twitter and
 * Instagram. register drives each screen in order and returns the picture step. settle waits while
 * any showing dialog contains the progress indicator, and answerDialog presses submit on the
 * latest dialog. Results of screens started for a result are handed back by hand with
 * returnResult, since Robolectric does not deliver them by itself. Native graphics mode makes
 * bitmap work real, so the cropped picture's size can be checked.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.activity.ANSocialMediaLinkActivity
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.activity.register.ANProfilePictureRegisterActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginRequest
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.instagram.InstagramApp
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import instagram.InstagramServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The steps after registration: the profile picture and linking social accounts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistrationStepsTest : ANAppTest() {

    @After
    fun signOutOfTwitter() {
        // Resets the static Twitter account so the next test does not inherit one.
        TwitterAuthClient.userId = 0
    }

    private fun settle() = waitUntil(what = "requests to finish") {
        // The wait ends when no showing dialog holds the progress_loading view.
        ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.progress_loading) != null }
    }

    /**
     * Presses submit on whichever dialog was shown last.
     */
    private fun answerDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit_btn).performClick()

    /** Hands the result [screen] set back to [from], which started it for a result. */
    private fun returnResult(from: Activity, screen: Activity) =
        shadowOf(from).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** A new user from the launcher through sign-up, the code and the form, to the profile-picture step. */
    private fun register(mobile: String): ANProfilePictureRegisterActivity {
        val splash = launch(ANSplashActivity::class.java)
        // Time advances by 300 ms on each check, so the splash's delayed start can fire.
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        val onboarding = next(splash)
        click(onboarding, R.id.skip_text)
        val login = next(onboarding)
        click(login, R.id.signUp)
        val signUp = next(login)
        // The sign-up page shows a loading dialog at first, and it must close before fields are
        // used.
        settle()
        click(signUp, R.id.mobileCodeLayout)
        val countries = next(signUp)
        // Picks the first country in the list.
        countries.findViewById<ListView>(R.id.countryCodeList).getChildAt(0).performClick()
        // Without this the sign-up page would never get the chosen dial code.
        returnResult(signUp, countries)
        signUp.findViewById<EditText>(R.id.userMobile).setText(mobile)
        click(signUp, R.id.signUpWithMobile)
        val otp = next(signUp)
        // The code the text message brings.
        val sent = otp.intent.getSerializableExtra("LOGIN_RESPONSE_DATA") as ANLoginMobileResponse
        // The code is read from the response the sign-up page passed along in its intent, then
        // typed in.
        otp.findViewById<EditText>(R.id.otp_code).setText(sent.data!!.otp)
        click(otp, R.id.submit_button)
        val form = next(otp) as AppCompatActivity
        settle()
        // The form shows a dialog once it has loaded, and it must be dismissed before typing.
        answerDialog()
        // Name and email are derived from the mobile number, for example user507777771, so each
        // test registers a different account.
        form.findViewById<EditText>(R.id.edit_text_name).setText("user$mobile")
        form.findViewById<EditText>(R.id.edit_text_display_name).setText("User")
        form.findViewById<EditText>(R.id.email).setText("u$mobile@example.com")
        click(form, R.id.dob)
        val date = (form.supportFragmentManager.findFragmentByTag("Date") as DialogFragment).dialog as DatePickerDialog
        // DatePickerDialog months are zero-based, so 4 means May.
        date.updateDate(1990, 4, 12)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val gender = form.findViewById<Spinner>(R.id.gender_selection_spinner)
        // Clicks the first entry of the gender drop-down.
        gender.adapter.getDropDownView(0, null, gender).performClick()
        form.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
        click(form, R.id.btn_next)
        return next(form) as ANProfilePictureRegisterActivity
    }

    private fun me(): ANUserData = ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!

    @Test
    fun addProfilePicture() {
        val step = register("507777771")
        click(step, R.id.pick_image)
        val crop = next(step)
        // The gallery hands back a 300x200 photo.
        val photo = File(app.cacheDir, "photo.png")
        // A solid red 300x200 PNG is written to the cache.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The crop screen first asks the gallery for an image, and its request is answered with
        // this file.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        ((crop.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as ViewGroup).getChildAt(1).performClick()
        // The crop result goes back to the picture step, which uploads it.
        returnResult(step, crop)
        settle()
        val url = ANPreference.getProfilePic(app)!!
        assertEquals(url, me().profileImage)
        val served = URL(url).readBytes()
        // The server's bytes must equal the cropped file the crop screen returned.
        assertArrayEquals(File(shadowOf(crop).resultIntent.data!!.path!!).readBytes(), served)
        val square = BitmapFactory.decodeByteArray(served, 0, served.size)
        // The crop is square on the shorter side, so 300x200 becomes 200x200.
        assertEquals(200, square.width)
        assertEquals(200, square.height)
        click(step, R.id.btn_next)
        val social = next(step)
        assertTrue(social is ANSocialMediaLinkActivity)
        // Facebook's sign-in opens (its result can't link: the app then asks graph.facebook.com, which has no stand-in).
        click(social, R.id.link_facebook)
        // Only checks that Facebook's sign-in activity was started for a result.
        assertEquals("com.facebook.FacebookActivity", shadowOf(social).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun linkTwitterForPointsThenHome() {
        // These static fields set the Twitter account that sign-in yields, and the @After hook
        // resets userId.
        TwitterAuthClient.userId = 4242L
        TwitterAuthClient.userName = "tw_user"
        TwitterAuthClient.email = "tw@example.com"
        val step = register("507777772")
        click(step, R.id.skip_text)
        val social = next(step)
        click(social, R.id.link_twitter)
        settle()
        // The dialog announces 25 points for the link.
        assertEquals("+25", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_points).text.toString())
        answerDialog()
        assertTrue(next(social) is ANHomeActivity)
        assertEquals("4242", me().twitterId)
        // 125 is 100 points for the new user, as the next test shows, plus 25 for linking Twitter.
        assertEquals(125.0, me().points, 0.0)
    }

    @Test
    fun aTwitterAccountLinkedToAnotherUserLeadsHomeWithoutPoints() {
        TwitterAuthClient.userId = 4242L
        TwitterAuthClient.email = "tw@example.com"
        signIn()
        // Links Twitter id 4242 to an existing account first, so the new user's link attempt is
        // refused.
        ANRetrofitClient.create(app).connectWithSocial(ANLoginRequest().also { it.platform = "twitter"; it.platformUserId = "4242" }).execute()
        // Clearing preferences removes the existing user's sign-in before the new registration
        // starts.
        ANPreference.getSharedPreferences(app).edit().clear().commit()
        val step = register("507777774")
        click(step, R.id.skip_text)
        val social = next(step)
        click(social, R.id.link_twitter)
        // A refused link still leads Home, with no points dialog in between.
        assertTrue(next(social) is ANHomeActivity)
        assertEquals("This account is linked to another user",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textCustomToast).text.toString())
        assertNull(me().twitterId)
        // Points stay at the new user's 100.
        assertEquals(100.0, me().points, 0.0)
    }

    @Test
    fun linkInstagram() {
        // Starts a local Instagram server using the app's client credentials, an account id and a
        // username.
        val ig = InstagramServer(ANConstants.INSTAGRAM_CLIENT_ID, ANConstants.INSTAGRAM_CLIENT_SECRET, "17841400000000001", "ig_user")
        // The previous hosts are saved so the finally block can restore both static fields.
        val hosts = InstagramApp.API_URL to InstagramApp.GRAPH_URL
        InstagramApp.API_URL = ig.start()
        // Both the API and graph calls go to the same local server.
        InstagramApp.GRAPH_URL = InstagramApp.API_URL
        try {
            val step = register("507777773")
            click(step, R.id.skip_text)
            val social = next(step)
            click(social, R.id.link_instagram)
            // The sign-in page approves at once and redirects to the app's callback, as the WebView would follow it.
            val web = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            val page = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
            // Redirects are not followed, so the callback URL can be read from the Location
            // header.
            page.instanceFollowRedirects = false
            // The dialog's WebViewClient gets the callback URL and returns true to show the app
            // handles it itself.
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, page.getHeaderField("Location")))
            waitUntil(what = "the points dialog") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_points) != null }
            answerDialog()
            assertTrue(next(social) is ANHomeActivity)
            // The linked Instagram id is stored on the user.
            assertEquals("17841400000000001", me().instagramId)
        } finally {
            // Stops the server and restores the hosts even when an assertion fails.
            ig.stop()
            InstagramApp.API_URL = hosts.first
            InstagramApp.GRAPH_URL = hosts.second
        }
    }
}
