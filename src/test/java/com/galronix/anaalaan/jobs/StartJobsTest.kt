/*
 * Drives the app's start-up paths end to end under Robolectric: the splash screen, onboarding,
 * mobile-and-OTP log in, sign up, and the registration form, each reached from the launcher
 * activity. Private helpers chain the screens in order (splash, onboarding, login, sign up, OTP,
 * registration), taking each following activity from the one before. Form steps such as country
 * picking, spinners and the date dialog are driven by hand. Each test then checks what the next
 * started activity is, which dialog text or toast appeared, or what the backend now returns for
 * the signed-in user.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.VideoView
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.activity.ANLoginActivity
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.activity.register.ANProfilePictureRegisterActivity
import com.galronix.anaalaan.activity.register.ANRegisterActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.utils.ANPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Launch, onboarding, log in, sign up and registration, each from the launcher. */
class StartJobsTest : ANAppTest() {

    /**
     * Simulated time is advanced 300 ms per poll until the splash has queued its next activity, so
     * the timed hand-off is reached without real waiting.
     */
    private fun splashNext(): Activity {
        val splash = launch(ANSplashActivity::class.java)
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash)
    }

    /** Launcher -> onboarding -> Skip -> login. */
    private fun login(): Activity {
        val onboarding = splashNext()
        click(onboarding, R.id.skip_text)
        return next(onboarding)
    }

    /**
     * The latest dialog may not exist yet, so dialogText yields null rather than throwing, which
     * lets waitUntil poll it; tapDialogOk assumes a shown dialog with a submit_btn.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.text_msg)?.text?.toString()
    private fun tapDialogOk() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit_btn).performClick()

    /** Once [screen] holds its country list, opens the picker from [id], searches [query] and taps the first row. */
    private fun pickCountry(screen: Activity, id: Int, query: String) {
        // The screen fills its private countryList field asynchronously, and it is read by
        // reflection because nothing public exposes it; opening the picker before then would
        // search a list that is still empty.
        waitUntil(what = "the country list") {
            screen.javaClass.getDeclaredField("countryList").apply { isAccessible = true }.get(screen) != null
        }
        click(screen, id)
        val picker = next(screen)
        type(picker, R.id.searchCountry, query)
        val list = picker.findViewById<ListView>(R.id.countryCodeList)
        // A fresh row view is built from the adapter and clicked, so the filtered first match is
        // chosen without laying out the list.
        list.adapter.getView(0, null, list).performClick()
        // Robolectric does not hand a finished activity's result back by itself, so the picker's
        // result code and intent are delivered to the screen here.
        shadowOf(screen).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Picks the UAE dial code on [screen], types [mobile] and taps [button]. */
    private fun submitMobile(screen: Activity, mobile: String, button: Int) {
        pickCountry(screen, R.id.mobileCodeLayout, "+971")
        type(screen, R.id.userMobile, mobile)
        click(screen, button)
    }

    /** Types [code], by default the one the server sent (the reply the OTP screen was opened with), and submits. */
    private fun enterOtp(otp: Activity, code: String? = null) {
        // The default code comes from the ANLoginMobileResponse the OTP screen was started with,
        // which carries the backend's otp in its data.
        type(otp, R.id.otp_code, code ?: (otp.intent.getSerializableExtra("LOGIN_RESPONSE_DATA") as ANLoginMobileResponse).data!!.otp!!)
        click(otp, R.id.submit_button)
    }

    private fun logInAs(mobile: String): Activity {
        val login = login()
        submitMobile(login, mobile, R.id.loginWithMobile)
        val otp = next(login)
        enterOtp(otp)
        return otp
    }

    /** Login -> Sign up -> OTP -> the registration form, for a new number. */
    private fun register(): Activity {
        val login = login()
        click(login, R.id.signUp)
        val signUp = next(login)
        submitMobile(signUp, "507777777", R.id.signUpWithMobile)
        val otp = next(signUp)
        enterOtp(otp)
        val reg = next(otp)
        // Registration is only usable once the points label is filled from the registration items,
        // so form steps wait for that.
        waitUntil(what = "registration items") { text(reg, R.id.points).isNotEmpty() }
        return reg
    }

    private fun pickFromSpinner(reg: Activity, opener: Int, spinner: Int, row: Int) {
        click(reg, opener)
        val s = reg.findViewById<Spinner>(spinner)
        // The opener click shows the spinner, and the drop-down row at index row is then clicked
        // directly.
        s.adapter.getDropDownView(row, null, s).performClick()
    }

    private fun pickBirthday(reg: Activity, c: Calendar) {
        click(reg, R.id.dob)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        passTime(0) // the dialog posts its button click to the main looper
    }

    /**
     * A date years back, shifted by days more: ago(18, 3) is three days past the 18th birthday,
     * and ago(18, -3) is three days before it.
     */
    private fun ago(years: Int, days: Int) = Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, -days) }

    /** The fields a user fills: names, e-mail, gender, birthday, terms. */
    private fun fill(reg: Activity, email: String, birthday: Calendar) {
        type(reg, R.id.edit_text_name, "salem")
        type(reg, R.id.edit_text_display_name, "سالم")
        type(reg, R.id.email, email)
        pickFromSpinner(reg, R.id.gender_selection, R.id.gender_selection_spinner, 0)
        pickBirthday(reg, birthday)
        reg.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
    }

    @Test
    fun updateAvailableShowsDialogWhoseOkOpensTheStore() {
        // The installed build is older than the server's latest (seed latest_version_code 1).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(PACKAGE).versionCode = 0
        val splash = launch(ANSplashActivity::class.java)
        waitUntil(what = "the update dialog") { dialogText() == splash.getString(R.string.new_update_available) }
        // Four seconds of simulated time pass with the dialog open, to show that the splash does
        // not move on by its timer meanwhile.
        passTime(4000)
        assertNull("no timed move while the update dialog shows", shadowOf(splash).peekNextStartedActivity())
        tapDialogOk()
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=$PACKAGE", store.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun failedVersionCheckStillMovesOn() {
        // A stored session is created first and the backend is then stopped, so the version
        // request fails and the splash must still route to Home.
        signIn()
        backend.stop()
        val splash = launch(ANSplashActivity::class.java)
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(ANHomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedUserMovesFromSplashToHome() = assertEquals(ANHomeActivity::class.java, home().javaClass)

    /** Skip is taken by every other test here; this one lets the video end. */
    @Test
    fun onboardingVideoEndLeadsToLogin() {
        val onboarding = splashNext()
        // The video's completion listener is invoked directly with a null player, as if playback
        // had ended.
        shadowOf(onboarding.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        assertEquals(ANLoginActivity::class.java, next(onboarding).javaClass)
    }

    @Test
    fun logInWithMobileAndOtpReachesHomeWithTheSessionStored() {
        assertEquals(ANHomeActivity::class.java, next(logInAs("501111111")).javaClass)
        // The username comes back from a fresh client call, which only succeeds if the login
        // stored a working session.
        assertEquals("ahmed", ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!.username)
    }

    @Test
    fun logInRefusesMissingCodeUnknownNumberAndWrongOtpAndResendsTheCode() {
        val login = login()
        type(login, R.id.userMobile, "501111111")
        click(login, R.id.loginWithMobile)
        // Without a picked dial code, the screen refuses locally before any request is sent.
        assertEquals(login.getString(R.string.enter_country_code), dialogText())
        submitMobile(login, "509999999", R.id.loginWithMobile)
        waitUntil(what = "the unknown-number refusal") { dialogText() == "This mobile number is not registered. Please sign up." }
        type(login, R.id.userMobile, "501111111")
        click(login, R.id.loginWithMobile)
        val otp = next(login)
        // A one-digit code can never match, since the backend issues codes from 1000 to 9999.
        enterOtp(otp, "1")
        waitUntil(what = "the wrong-code refusal") { dialogText() == "The verification code is not correct" }
        // The toast count is taken before the tap, so the wait only passes on a toast shown by the
        // resend.
        val toasts = ShadowToast.shownToastCount()
        click(otp, R.id.resend_code)
        waitUntil(what = "the resend toast") { ShadowToast.shownToastCount() > toasts }
        assertEquals("A verification code was sent to +971501111111", toast())
    }

    @Test
    fun blockedUserIsToldAndNotSignedIn() {
        val otp = logInAs("505555555")
        waitUntil(what = "the blocked dialog") { dialogText() == otp.getString(R.string.blocked_message) }
        assertNull(shadowOf(otp).peekNextStartedActivity())
        // The backend's OTP check returns a blocked user without issuing tokens, so the stored
        // token stays the placeholder value.
        assertEquals("API_TOKEN_PLACEHOLDER", ANPreference.getApiToken(app))
    }

    @Test
    fun migratedUserLoggingInCompletesRegistrationOnTheirAccount() {
        // A migrated account gets no tokens at OTP time, so its login leads to the registration
        // form, prefilled from that account.
        val reg = next(logInAs("506666666"))
        assertEquals("mariam", text(reg, R.id.edit_text_name))
        assertEquals("1995-06-30", text(reg, R.id.dob))
        reg.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
        click(reg, R.id.btn_next)
        assertEquals(ANProfilePictureRegisterActivity::class.java, next(reg).javaClass)
        val me = ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!
        assertEquals("6", me.id)
        // The registration route clears is_migrated on the existing record and keeps its id,
        // instead of creating a new user.
        assertFalse(me.isMigrated)
    }

    @Test
    fun signUpWithMobileNumberLeadsThroughOtpToRegistration() {
        val login = login()
        click(login, R.id.signUp)
        val signUp = next(login)
        submitMobile(signUp, "501111111", R.id.signUpWithMobile)
        // An already-registered number is refused by the backend with a status other than failure,
        // so only the message prefix is checked.
        waitUntil(what = "the already-registered refusal") { dialogText()?.startsWith("This mobile number is already registered") == true }
        type(signUp, R.id.userMobile, "507777777")
        click(signUp, R.id.signUpWithMobile)
        val otp = next(signUp)
        enterOtp(otp)
        val reg = next(otp)
        assertEquals(ANRegisterActivity::class.java, reg.javaClass)
        // The dial code and number verified on the OTP step are carried into the form.
        assertEquals("+971", text(reg, R.id.mobile_country_code))
        assertEquals("507777777", text(reg, R.id.edit_text_phone_number))
    }

    @Test
    fun completeRegistrationStoresTheUserAndGoesToProfilePicture() {
        val reg = register()
        fill(reg, "salem@example.com", ago(30, 0))
        pickCountry(reg, R.id.nationality, "+966")
        pickCountry(reg, R.id.place_of_residence, "+971")
        pickFromSpinner(reg, R.id.educational_level, R.id.educationSpinner, 1)
        click(reg, R.id.btn_next)
        assertEquals(ANProfilePictureRegisterActivity::class.java, next(reg).javaClass)
        val me = ANRetrofitClient.create(app).userProfile().execute().body()!!.data!!
        val dob = ago(30, 0)
        assertEquals("salem", me.username)
        // Calendar months are 0-based, hence the + 1; the expected text has no zero padding, so
        // for example June 5 gives "1995-6-5".
        assertEquals("${dob[Calendar.YEAR]}-${dob[Calendar.MONTH] + 1}-${dob[Calendar.DAY_OF_MONTH]}", me.dob)
        assertEquals(2, me.selectedCountry!!.id)
        assertEquals(1, me.selectedResidence!!.id)
        assertEquals("2", me.selectedEducation!!.id)
        assertEquals(100.0, me.points, 0.0)
        assertEquals(me.id, ANPreference.getUserId(app)) // the next start goes to Home
    }

    @Test
    fun choosingTheGenderLastEnablesNext() {
        val reg = register()
        type(reg, R.id.edit_text_name, "salem")
        type(reg, R.id.edit_text_display_name, "سالم")
        type(reg, R.id.email, "salem@example.com")
        reg.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
        // Next stays disabled with every other field filled until a gender is chosen.
        assertFalse(reg.findViewById<View>(R.id.btn_next).isEnabled)
        pickFromSpinner(reg, R.id.gender_selection, R.id.gender_selection_spinner, 1)
        assertTrue(reg.findViewById<View>(R.id.btn_next).isEnabled)
    }

    @Test
    fun registrationChecksAgeEmailAndTerms() {
        val reg = register()
        // A malformed e-mail is filled in too, yet the age check is reported first; the e-mail
        // error only shows once the birthday passes.
        fill(reg, "salem@", ago(18, -3))
        click(reg, R.id.btn_next)
        assertEquals("18th birthday in 3 days", reg.getString(R.string.age_validation_string), dialogText())
        pickBirthday(reg, ago(18, 3))
        click(reg, R.id.btn_next)
        assertEquals("18 since 3 days: the age passes, the e-mail is next", reg.getString(R.string.enter_email), dialogText())
        type(reg, R.id.email, "salem@example.com")
        // With age and e-mail valid, unchecked terms are the last refusal before Next goes
        // through.
        reg.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = false
        click(reg, R.id.btn_next)
        assertEquals(reg.getString(R.string.accept_terms_and_condition), dialogText())
        reg.findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked = true
        click(reg, R.id.btn_next)
        assertEquals(ANProfilePictureRegisterActivity::class.java, next(reg).javaClass)
    }

    @Test
    fun emailOfAnotherAccountSendsItsVerificationLink() {
        val reg = register()
        fill(reg, "ahmed@example.com", ago(30, 0))
        click(reg, R.id.btn_next)
        // The backend answers an e-mail held by another account with a change status that carries
        // that account's user_id, and the app offers to send a verification link.
        waitUntil(what = "the verify-e-mail dialog") { dialogText()?.startsWith("This e-mail belongs to an existing account") == true }
        tapDialogOk()
        assertEquals(ANLoginActivity::class.java, next(reg).javaClass)
        assertEquals("A verification link was sent to ahmed@example.com", toast())
    }
}
