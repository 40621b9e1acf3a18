/*
 * Drives the profile and settings screens of a signed-in Home through the app's own views, then
 * checks the result against the backend with fresh API calls. Each test starts from home(), which
 * signs in with the default number. profileStatus asks the server about whatever API token the app
 * currently stores, so it reflects both the preferences and the server's view of the session.
 * answerDialog and toastIs act on the latest dialog or toast, so they must come after the tap that
 * raises it.
 */
package com.galronix.anaalaan.jobs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANLoginActivity
import com.galronix.anaalaan.activity.register.ANOTPVerificationActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileOtpRequest
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.request.register.ANRegisterRequest
import com.galronix.anaalaan.utils.ANPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Verifying the mobile number from My profile, and logging out (any 30000 answer logs out too). */
class AccountTest : ANAppTest() {

    /**
     * Taps the confirm button of the most recent dialog when ok is true, and its cancel button
     * otherwise; fails first if no dialog is showing.
     */
    private fun answerDialog(ok: Boolean = true) {
        val d = ShadowDialog.getLatestDialog()
        assertTrue("a dialog shows", d != null && d.isShowing)
        d.findViewById<TextView>(if (ok) R.id.submit_btn else R.id.cancel_btn).performClick()
    }

    /**
     * Reads only the text inside the app's custom toast view, so a plain system toast never
     * matches; it waits because the toast follows an HTTP answer.
     */
    private fun toastIs(text: String) = waitUntil(what = "toast '$text'") {
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.textCustomToast)?.text?.toString() == text
    }

    /** The backend's answer to the session the app holds. */
    private fun profileStatus() = ANRetrofitClient.create(app).userProfile().execute().body()!!

    @Test
    fun verifyMobileFromMyProfile() {
        val home = home()
        // The user has changed the number (edit profile), so it is not verified yet.
        ANRetrofitClient.create(app).updateProfile(ANRegisterRequest().also { it.dialCode = "+971"; it.mobile = "509999999" }).execute()
        // The profile tab shows the verify link only while the number is unverified, which the
        // update above has just caused.
        click(home, R.id.menu_5_layout)
        val verify = home.findViewById<View>(R.id.click_to_verify)
        waitUntil(what = "the verify link") { verify.isShown }
        verify.performClick()
        val otp = next(home) as ANOTPVerificationActivity
        toastIs("A verification code was sent to +971509999999")
        val code = otp.findViewById<EditText>(R.id.otp_code)
        // A wrong code comes first: the screen must stay open and show the error toast before the
        // real code is tried.
        code.setText("0000")
        click(otp, R.id.submit_button)
        toastIs("The verification code is not correct")
        assertFalse(otp.isFinishing)
        // The code of the latest text message.
        code.setText(ANRetrofitClient.create(app).getOtp().execute().body()!!.data!!.otp)
        click(otp, R.id.submit_button)
        // The code screen finishing marks success; the link then hides, and the backend reports
        // the number verified.
        waitUntil(what = "the code screen to close") { otp.isFinishing }
        assertFalse(verify.isShown)
        assertTrue(profileStatus().data!!.verifiedMobile)
    }

    @Test
    fun logOutFromProfileSettings() {
        val home = home()
        val token = ANPreference.getApiToken(app)
        click(home, R.id.menu_5_layout)
        click(home, R.id.profile_settings)
        val settings = next(home)
        click(settings, R.id.logout_panel)
        // Cancelling must leave the stored token untouched and the session still accepted by the
        // server.
        answerDialog(ok = false)
        assertEquals(token, ANPreference.getApiToken(app))
        // 10000 comes back while the session holds, in contrast with the 30000 expected once it
        // has been ended.
        assertEquals(10000, profileStatus().statusCode)
        click(settings, R.id.logout_panel)
        answerDialog()
        val login = next(settings)
        assertTrue(login is ANLoginActivity)
        assertTrue(settings.isFinishing)
        // Logging out clears the stored user id and session id as well as moving to login.
        assertNull(ANPreference.getUserId(app))
        assertNull(ANPreference.getSessionId(app))
        // The old session is gone on the server too.
        ANPreference.setApiToken(app, token)
        assertEquals(30000, profileStatus().statusCode)
    }

    @Test
    fun anExpiredSessionLogsOut() {
        val home = home()
        // Signing in again elsewhere gives the account a new session; the app's one expires.
        val otp = ANRetrofitClient.create1(app).loginMobile(HEADERS, ANLoginMobileRequest().also { it.dial_code = "+971"; it.mobile = "501111111" })
            .execute().body()!!.data!!.otp!!
        // These are the same two calls signIn makes, sent directly so the server issues a new
        // session while the app keeps its old token.
        ANRetrofitClient.create1(app).validateLoginOtp(HEADERS, ANLoginMobileOtpRequest().also {
            it.dial_code = "+971"; it.mobile = "501111111"; it.otp = otp.toInt()
        }).execute()
        // Opening the profile tab makes a call with the expired token; its 30000 answer sends the
        // app to login, finishes Home and clears the stored user.
        click(home, R.id.menu_5_layout)
        assertTrue(next(home) is ANLoginActivity)
        assertTrue(home.isFinishing)
        assertNull(ANPreference.getUserId(app))
    }
}
