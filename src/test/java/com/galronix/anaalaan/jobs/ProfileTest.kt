/*
 * Checks the signed-in user's profile tab on Home, the edit-profile form reached through settings,
 * and changing the profile picture through the image cropper. profileTab signs in, lets the splash
 * move on, builds Home from the intent the splash started and switches to the fifth tab. It
 * returns the ActivityController so a test can later pause and resume Home to make it reload.
 * editProfile opens settings and then the edit form on top of that. me() reads the profile
 * straight from the backend, so each change is checked on the server as well as on screen.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.jobs.ShopTest.Companion.find
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** My profile from Home's fifth tab; editing the profile (username check) and the photo. */
class ProfileTest : ANAppTest() {

    /**
     * Each !! throws when the response has no body or no data, which fails the test there.
     */
    private fun me(): ANUserData = ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!

    /**
     * Only showing dialogs that contain text_msg count. lastOrNull takes the most recent one and
     * gives null when there is none.
     */
    private fun dialogText() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.text_msg) != null }
        ?.findViewById<TextView>(R.id.text_msg)?.text?.toString()

    /** Home (kept to resume it later) on its profile tab. */
    private fun profileTab(mobile: String = "501111111", dialCode: String = "+971"): ActivityController<ANHomeActivity> {
        signIn(dialCode, mobile)
        val splash = launch(ANSplashActivity::class.java)
        // Time advances by 300 ms on each check, so the splash's delayed start can fire.
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        // Home is built from the intent the splash started, so the test holds a controller it can
        // pause and resume.
        val home = Robolectric.buildActivity(ANHomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        click(home.get(), R.id.menu_5_layout)
        waitUntil(what = "the profile") { home.get().findViewById<View>(R.id.my_profile_layout)?.visibility == View.VISIBLE }
        return home
    }

    /** Profile tab -> settings (page 11) -> edit profile, loaded; returns Home and the edit form. */
    private fun editProfile(): Pair<ActivityController<ANHomeActivity>, View> {
        val home = profileTab()
        click(home.get(), R.id.profile_settings)
        // The cast gives access to supportFragmentManager for the form lookup below.
        val page = next(home.get()) as AppCompatActivity
        click(page, R.id.btn_edit_profile_settings)
        waitUntil(what = "the form") { page.findViewById<View>(R.id.edit_profile_contaner)?.visibility == View.VISIBLE }
        // The form's view comes from the fragment registered under the editProfileFragment tag.
        return home to page.supportFragmentManager.findFragmentByTag("editProfileFragment")!!.requireView()
    }

    @Test
    fun myProfileTab() {
        val home = profileTab().get()
        fun shown(id: Int) = home.findViewById<TextView>(id).text.toString()
        assertEquals("أحمد", shown(R.id.my_user_name))
        assertEquals("ahmed", shown(R.id.edit_text_name))
        // The phone number shows as the dial code followed directly by the number.
        assertEquals("+971501111111", shown(R.id.edit_text_phone_number))
        assertEquals("12/04/1990", shown(R.id.dob))
        assertEquals("الإمارات العربية المتحدة", shown(R.id.nationality))
        assertEquals("بكالوريوس", shown(R.id.educational_level))
        // Income shows as the amount followed by the currency in parentheses.
        assertEquals("15000 (AED)", shown(R.id.monthly_income))
        assertEquals("عضو متابع", shown(R.id.member_type))
        // This user's profile hides the click-to-verify prompt.
        assertEquals(View.GONE, home.findViewById<View>(R.id.click_to_verify).visibility)
    }

    @Test
    fun myProfileOfAUserWithNoEducationLevel() {
        // This user's profile lacks an education level, and the tab must still render the rest.
        val home = profileTab("503333333", "+966").get()
        assertEquals("omar", home.findViewById<TextView>(R.id.edit_text_name).text.toString())
    }

    @Test
    fun editProfileChecksTheUsername() {
        val (home, form) = editProfile()
        val name = form.findViewById<EditText>(R.id.edit_text_name)
        name.setText("fatima")
        form.findViewById<View>(R.id.btn_apply).performClick()
        // The name field turning the theme color marks the end of the availability check.
        waitUntil(what = "the check") { name.currentTextColor == ANUtils.getColor(app, R.color.theme_color) }
        assertEquals("This username is not available", dialogText())
        // A refused name leaves the username stored on the server unchanged.
        assertEquals("ahmed", me().username)

        name.setText("ahmed_ali")
        form.findViewById<EditText>(R.id.edit_text_display_name).setText("أحمد علي")
        form.findViewById<View>(R.id.btn_apply).performClick()
        waitUntil(what = "the update") { dialogText() == "Your profile was updated" }
        // After a successful change the name field is disabled.
        assertFalse(name.isEnabled) // a username changes once
        assertEquals("ahmed_ali", me().username)
        // Pausing and resuming Home makes its profile tab load again, which shows the new display
        // name.
        home.pause().resume() // back on Home's profile tab, which reloads
        waitUntil(what = "the new name") { home.get().findViewById<TextView>(R.id.my_user_name).text == "أحمد علي" }
    }

    @Test
    fun editProfilePhoto() {
        val (home, form) = editProfile()
        val page = form.context as Activity
        form.findViewById<View>(R.id.profile_pic).performClick()
        var crop: Intent? = null
        // The condition stores the started intent in crop, and the wait ends once there is one.
        waitUntil(what = "the cropper") { crop = shadowOf(page).nextStartedActivity; crop != null }
        // The cropper's class is resolved by name from the intent's component and started with
        // that same intent.
        val cropper = Robolectric.buildActivity(Class.forName(crop!!.component!!.className).asSubclass(Activity::class.java), crop).setup().get()
        // The gallery answers the cropper's pick with a picture.
        val picture = File(app.cacheDir, "me.png")
        // Writes a 40x40 PNG to the cache for the gallery to hand back.
        picture.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The cropper first asks the gallery for an image, and its request is answered with this
        // file's URI.
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        (find(cropper.window.decorView) { it is Button } as Button).performClick()
        val cropped = shadowOf(cropper).resultIntent
        // The cropper's result code and intent go back to the edit page as the answer to its crop
        // request.
        shadowOf(page).receiveResult(crop, shadowOf(cropper).resultCode, cropped)
        waitUntil(what = "the upload") { dialogText() == "Your picture was updated" }
        val url = ANPreference.getProfilePic(page)!!
        assertEquals(url, me().profileImage)
        // The bytes served at the stored URL must equal the cropped file, byte for byte.
        assertArrayEquals(File(cropped.data!!.path!!).readBytes(), URL(url).readBytes())
        home.pause().resume()
        // Home clears the static IS_PROFILE_EDITED flag when it reloads after resume.
        waitUntil(what = "Home's reload") { !ANConstants.IS_PROFILE_EDITED }
    }
}
