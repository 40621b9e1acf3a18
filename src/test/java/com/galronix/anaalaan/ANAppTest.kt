package com.galronix.anaalaan

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import chatserver.ChatServer
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileOtpRequest
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.chat.LocalStorage
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import io.caltevia.sdk.CalteVia
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Starts the stand-in hosts of stubs/ on 127.0.0.1, points the app's settings at them and gives the app's
 * package what a device gives it; then each test drives the app from its own start.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ANAppTest {
    lateinit var backend: BackendServer
    lateinit var chat: ChatServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHosts() {
        // A device's VM: Retrofit then delivers callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik")
        backend = BackendServer()
        val url = backend.start()
        ANApiConstants.API_URL = url
        ANApiConstants.SHARE_URL = "$url/app-share"
        ANApiConstants.REWARD_PURCHASE_CALLBACK = "$url/reward-purchase-callback"
        ANConstants.TERMS_URL = "$url/terms-and-conditions"
        ANConstants.PRIVACY_URL = "$url/privacy-policy"
        chat = ChatServer()
        CalteVia.scheme = "ws"
        CalteVia.host = "127.0.0.1"
        CalteVia.port = chat.start()
        shadowOf(app).grantPermissions("$PACKAGE.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(PACKAGE).signatures =
            arrayOf(Signature("30820122"))
    }

    @After
    fun stopHosts() {
        CalteVia.disconnect { }
        // The chat user the app stored and its one-shot flags end with its process, as on a device.
        LocalStorage.instance.userId = null
        ANConstants::class.java.declaredFields.filter { it.type == java.lang.Boolean.TYPE }
            .forEach { it.isAccessible = true; it.setBoolean(null, false) }
        chat.stop()
        // HTTP calls still running end while their host is up, so no answer reaches the next test's looper (after
        // chat.stop(): the chat socket's reader runs as an OkHttp call for as long as the socket is open). The app's
        // own calls are counted by its client's dispatcher too: a call just enqueued has no named thread yet.
        val appCalls = (ANRetrofitClient::class.java.getDeclaredField("client").apply { isAccessible = true }
            .get(ANRetrofitClient) as OkHttpClient).dispatcher()
        val end = System.currentTimeMillis() + 5000
        while ((appCalls.runningCallsCount() + appCalls.queuedCallsCount() > 0 ||
                Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }) && System.currentTimeMillis() < end) Thread.sleep(20)
        backend.stop()
    }

    /** Runs the main looper (and its due timers) until [done] holds, or fails after [seconds]. */
    fun waitUntil(seconds: Long = 10, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of app time pass on the main looper (Handler.postDelayed timers). */
    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** The activity [from] started last, created and resumed as the system would. */
    fun next(from: Activity): Activity {
        var intent: Intent? = null
        waitUntil(what = "an activity started by ${from.javaClass.simpleName}") {
            intent = shadowOf(from).nextStartedActivity; intent != null
        }
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun click(activity: Activity, id: Int) {
        val v = activity.findViewById<View>(id)
        assertTrue("view ${activity.resources.getResourceEntryName(id)} shown", v != null)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The latest toast's text; the app's own toasts carry it in their custom view. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        t.view?.findViewById<TextView>(R.id.textCustomToast)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Signs in through the app's own login calls and stores the session as its OTP screen does. */
    fun signIn(dialCode: String = "+971", mobile: String = "501111111") {
        val otp = ANRetrofitClient.create1(app).loginMobile(HEADERS, ANLoginMobileRequest().also {
            it.dial_code = dialCode; it.mobile = mobile
        }).execute().body()!!.data!!.otp!!
        val user = ANRetrofitClient.create1(app).validateLoginOtp(HEADERS, ANLoginMobileOtpRequest().also {
            it.dial_code = dialCode; it.mobile = mobile; it.otp = otp.toInt()
        }).execute().body()!!.data!!
        ANPreference.setIsEmployer(app, user.is_employer)
        ANUtils.setUserDataToPref(user, app)
    }

    /** The app from its launcher to Home, signed in as [mobile]. */
    fun home(mobile: String = "501111111", dialCode: String = "+971"): AppCompatActivity {
        signIn(dialCode, mobile)
        val splash = launch(com.galronix.anaalaan.activity.ANSplashActivity::class.java)
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash) as AppCompatActivity
    }

    companion object {
        const val PACKAGE = "com.galronix.anaalaan"
        val HEADERS = hashMapOf("Authorization" to "Bearer YOUR_API_TOKEN", "language" to "ar", "Content-Type" to "application/json")
    }
}
