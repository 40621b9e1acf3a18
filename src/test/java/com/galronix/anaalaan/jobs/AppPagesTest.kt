/*
 * Checks pages reached from Home's drawer and from registration: the social-media share page, the
 * terms and privacy web pages, the share intent, and that a screen view and a feed tap land in
 * Firebase Analytics' local store. drawer opens the menu and taps an entry, webPage checks the web
 * activity that entry starts, and registration walks a fresh install from the launcher through
 * login and its code to the screen that follows. After each tap, next() picks up the activity it
 * started, so the steps must run in the order the app would show them.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.activity.ANWebActivity
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.response.ANLoginMobileResponse
import com.galronix.anaalaan.app.ANConstants
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier

/** The share-social-media page, the terms and privacy pages, sharing the app, analytics. */
class AppPagesTest : ANAppTest() {
    /** Opens the drawer, its settings section when [inSettings], and taps [id]. */
    private fun drawer(home: Activity, id: Int, inSettings: Boolean = true) {
        // The settings section has to be expanded before its entries can be clicked; entries
        // outside it are tapped straight after the menu opens.
        click(home, R.id.menu_icon)
        if (inSettings) click(home, R.id.settings_layout)
        click(home, id)
    }

    @Test
    fun shareSocialMediaPageShowsThreeEmptyPagesOnInstagram() {
        val home = home()
        // This entry sits outside the settings section, hence false.
        drawer(home, R.id.slider_share_social_media, false)
        val page = next(home)
        assertEquals(3, page.findViewById<TabLayout>(R.id.tab).tabCount)
        val pager = page.findViewById<ViewPager>(R.id.pager)
        // The pager starts on the last of the three tabs, index 2, and the page there is expected
        // to show its no-data layout.
        assertEquals(2, pager.currentItem)
        val shown = (pager.adapter as ANViewPagerAdapter).getItem(2).requireView()
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.no_data_layout).visibility)
    }

    /** The web page [id] opens shows [title] and loads [url]. */
    private fun webPage(home: Activity, id: Int, inSettings: Boolean, title: Int, url: String) {
        drawer(home, id, inSettings)
        val web = next(home)
        assertEquals(ANWebActivity::class.java, web.javaClass)
        assertEquals(web.getString(title), web.findViewById<TextView>(R.id.header_text).text.toString())
        // lastLoadedUrl is the URL last passed to the WebView to load, so this checks what the
        // page asked for, not what it rendered.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** Launcher -> onboarding -> login with +971 [mobile] and its code: the migrated user's registration form. */
    private fun registration(mobile: String = "506666666"): Activity {
        // No signIn here, so the splash moves on to onboarding rather than Home, as for a new
        // user.
        val splash = launch(ANSplashActivity::class.java)
        waitUntil(what = "the splash to move on") { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        val onboarding = next(splash)
        click(onboarding, R.id.skip_text)
        val login = next(onboarding)
        // The private countryList field, read by reflection, is filled from a network answer; the
        // test waits for it before opening the country picker.
        waitUntil(what = "the country list") { login.javaClass.getDeclaredField("countryList").apply { isAccessible = true }.get(login) != null }
        click(login, R.id.mobileCodeLayout)
        val picker = next(login)
        // Filtering by the dial code leaves the wanted country as row 0; clicking the view the
        // adapter builds for that row selects it.
        picker.findViewById<TextView>(R.id.searchCountry).text = "+971"
        picker.findViewById<ListView>(R.id.countryCodeList).let { it.adapter.getView(0, null, it).performClick() }
        // Robolectric does not return results by itself, so the picker's result code and intent
        // are handed to the login screen as the system would deliver them.
        shadowOf(login).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        login.findViewById<TextView>(R.id.userMobile).text = mobile
        click(login, R.id.loginWithMobile)
        val otp = next(login)
        // The code is taken from the login answer the OTP screen was started with, so exactly what
        // the backend issued is typed.
        otp.findViewById<TextView>(R.id.otp_code).text = (otp.intent.getSerializableExtra("LOGIN_RESPONSE_DATA") as ANLoginMobileResponse).data!!.otp
        click(otp, R.id.submit_button)
        // With the default 506666666 the screen after the code is expected to be the registration
        // form, which is returned.
        return next(otp)
    }

    @Test
    fun registrationLinksOpenTheTermsAndPrivacyPages() {
        val reg = registration()
        val text = reg.findViewById<TextView>(R.id.privacy_bae_text)
        // The clickable spans are sorted by their start offset so that index 0 is the earlier link
        // in the text and index 1 the later one, matching the terms-then-privacy order of the list
        // below.
        val links = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).sortedBy { s -> it.getSpanStart(s) } }
        listOf(ANConstants.TERMS_URL, ANConstants.PRIVACY_URL).forEachIndexed { i, url ->
            links[i].onClick(text)
            // Each link's onClick must start a web page loading the matching URL set in
            // startHosts.
            assertEquals(url, shadowOf(next(reg).findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
    }

    @Test
    fun termsAndPrivacyPagesAndSharingTheApp() {
        val home = home()
        // Terms sits outside the settings section, privacy inside it.
        webPage(home, R.id.terms_of_use, false, R.string.terms_and_conditions, ANConstants.TERMS_URL)
        webPage(home, R.id.slider_privacy_policy_layout, true, R.string.privacy_policy, ANConstants.PRIVACY_URL)
        drawer(home, R.id.slider_share_layout)
        // Sharing starts an ACTION_SEND intent directly; its text must end with a space and the
        // share URL set in startHosts.
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith(" " + ANApiConstants.SHARE_URL))
    }

    /** What Firebase Analytics has stored on the device (its own store of events waiting for its service), as text. */
    private fun analyticsStore(): String {
        // Until Firebase Analytics has stored something the database file does not exist, and the
        // store then reads as an empty string.
        val file = app.getDatabasePath("google_app_measurement_local.db")
        if (!file.exists()) return ""
        // Each entry blob is decoded as UTF-8 and rows are joined with newlines, so event names
        // and string parameters can be found by substring search even inside binary records.
        return SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT entry FROM messages", null).use { c ->
                generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.UTF_8) else null }.joinToString("\n")
            }
        }
    }

    @Test
    fun screensAndEventsReachFirebaseAnalytics() {
        // A device starts each run in a fresh process, but Robolectric keeps library statics from earlier tests:
        // drop Firebase Analytics's process-wide instances, then the app sets it up again as its onCreate does.
        val fa = FirebaseAnalytics::class.java
        // For FirebaseAnalytics and for the internal measurement class found as the type of one of
        // its fields, every static field holding an instance of that same class is set to null, so
        // initialize below builds fresh instances bound to this test's application.
        listOf(fa, fa.declaredFields.first { it.type.name.contains(".measurement.internal.") }.type).forEach { c ->
            c.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == c }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        ANFireBaseAnalytics.initialize(app)
        val home = home()
        val feed = home.findViewById<RecyclerView>(R.id.postsList)
        waitUntil(what = "the feed") { (feed.adapter?.itemCount ?: 0) > 0 }
        // Under Robolectric the list has no window size, so it is measured and laid out at a fixed
        // 1080 by 4000 to create its first child view.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        feed.layout(0, 0, 1080, 4000)
        // A post row holds both a normal and a pinned layout; single demands that exactly one of
        // them is shown and fails otherwise.
        val post = listOf(R.id.posts_item_normal, R.id.posts_item_pinned).map { feed.getChildAt(0).findViewById<View>(it) }.single { it.isShown }
        val title = post.findViewById<TextView>(R.id.postTitle).text.toString()
        // Tapping the post's info area should record the feed tap with the post's title, and the
        // third tab should record the rewards screen.
        post.findViewById<View>(R.id.post_info).performClick()
        click(home, R.id.menu_3_layout)
        // Events reach the store asynchronously, so the test polls until all four strings appear
        // somewhere in it.
        waitUntil(what = "the post tap and the rewards screen in the analytics store") {
            analyticsStore().let { listOf("tap_feed_regular", "feed_name", title, "rewards").all(it::contains) }
        }
    }
}
