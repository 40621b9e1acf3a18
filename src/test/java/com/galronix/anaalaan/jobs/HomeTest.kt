package com.galronix.anaalaan.jobs

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.activity.ANLoginActivity
import com.galronix.anaalaan.activity.ANWebActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLoginMobileOtpRequest
import com.galronix.anaalaan.api.request.ANLoginMobileRequest
import com.galronix.anaalaan.api.request.register.ANLikeListRequest
import com.galronix.anaalaan.fcm.ANNotifyFirebaseMessagingService
import com.galronix.anaalaan.fragment.ANHomeFragment
import com.galronix.anaalaan.fragment.ANProductCategoryFragment
import com.galronix.anaalaan.fragment.leaderboard.ANLeaderBoardFragment
import com.galronix.anaalaan.fragment.profile.ANMyProfileFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardsFragment
import com.galronix.anaalaan.utils.ANPreference
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** Helpers for screens with lists, shared by the home and post tests. */
abstract class FeedBase : ANAppTest() {
    /** The list [id] in [v] once it has rows, laid out tall enough for every row to have a view. */
    fun list(v: View, id: Int): RecyclerView {
        val rv = v.findViewById<RecyclerView>(id)
        waitUntil(what = "rows in ${v.resources.getResourceEntryName(id)}") { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv
    }

    fun row(v: View, id: Int, i: Int): View = list(v, id).findViewHolderForAdapterPosition(i)!!.itemView
    fun feedRow(a: Activity, i: Int) = row(a.window.decorView, R.id.postsList, i)
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    inline fun <reified T : Fragment> frag(a: Activity): T =
        (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** [a] comes back to the front after a screen it opened closes, as the system pauses and resumes it. */
    fun back(a: Activity) = InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) }

    /** The screen [from] started, after its intent went through a Parcel as it does between processes. */
    fun nextParceled(from: Activity): Activity {
        val p = Parcel.obtain()
        shadowOf(from).nextStartedActivity.writeToParcel(p, 0)
        p.setDataPosition(0)
        return Robolectric.buildActivity(ANContainerActivity::class.java, Intent.CREATOR.createFromParcel(p)).setup().get()
    }
}

class HomeTest : FeedBase() {
    /** Tabs, drawer entries, badge (`notification-count`), `update-deviceId` and tier refresh (`getTier`). */
    @Test
    fun homeShellTabsDrawerBadgeDeviceIdAndTier() {
        val home = home()
        waitUntil(what = "badge and points") { text(home, R.id.toolbar_profile_notification_count) == "4" && text(home, R.id.slider_my_points) == "1200" }
        assertEquals("5", text(home, R.id.slider_my_rewards))
        for ((tab, cls) in listOf(R.id.menu_2_layout to ANProductCategoryFragment::class.java, R.id.menu_3_layout to ANRewardsFragment::class.java,
                R.id.menu_4_layout to ANLeaderBoardFragment::class.java, R.id.menu_5_layout to ANMyProfileFragment::class.java, R.id.menu_1_layout to ANHomeFragment::class.java)) {
            click(home, tab)
            assertEquals(cls, home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
        }
        click(home, R.id.menu_icon)
        click(home, R.id.settings_layout)
        for ((entry, page) in listOf(R.id.slider_bookmarks_layout to 2, R.id.slider_search_layout to 4, R.id.slider_share_social_media to 6,
                R.id.slider_block_layout to 14, R.id.slider_report_problm_layout to 16, R.id.help_center_layout to 17, R.id.my_rank_layout to 18,
                R.id.my_reward_layout to 25, R.id.toolbar_profile_container to 1)) {
            click(home, entry)
            assertEquals(page, shadowOf(home).nextStartedActivity.getIntExtra("FRAGMENT_ID", 0))
        }
        click(home, R.id.terms_of_use)
        assertEquals(ANWebActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Reading the notifications (page 1) clears the badge once Home is back in front.
        click(home, R.id.slider_notification_layout)
        list(next(home).window.decorView, R.id.notifications_list)
        record { seen ->
            // Meanwhile Firebase hands the app a push token: the resume sends it to the backend.
            Robolectric.setupService(ANNotifyFirebaseMessagingService::class.java).onNewToken("token-1")
            back(home)
            waitUntil(what = "badge cleared") { home.findViewById<View>(R.id.toolbar_profile_notification_count).visibility == View.INVISIBLE }
            waitUntil(what = "update-deviceId") { seen.any { it.startsWith("/api/update-deviceId") && "token-1" in it && "10000" in it } }
        }

        // Once the profile tab has stored the tier, it goes stale (changed elsewhere): the settings page (11) refreshes it.
        click(home, R.id.menu_5_layout)
        waitUntil(what = "profile") { text(home, R.id.my_user_name).isNotEmpty() }
        ANPreference.setTier(app, 2)
        click(home, R.id.profile_settings)
        next(home)
        waitUntil(what = "tier refresh") { ANPreference.getTier(app) == 1 }
    }

    /** `posts` with an ad after every two posts, like a post (`post-likes`), who liked it (20), hashtag filter (31). */
    @Test
    fun feedShowsPostsAndAdsLikesAndFiltersByHashtag() {
        val home = home()
        assertEquals(6, list(home.window.decorView, R.id.postsList).adapter!!.itemCount)
        assertEquals("متجر الإلكترونيات", text(feedRow(home, 2), R.id.addTitle))
        assertEquals("نادي اللياقة", text(feedRow(home, 5), R.id.addTitle))
        val travel = feedRow(home, 3)
        assertEquals("أفضل وجهات السفر", text(travel, R.id.postTitle))
        travel.findViewById<View>(R.id.likes).performClick()
        assertEquals("1", text(travel, R.id.likeCount))
        // Once the backend holds the like, the likers page (20) lists ahmed.
        val liked = ANLikeListRequest().also { it.id = "3" }
        waitUntil(what = "the like held") { ANRetrofitClient.create(app).getPostsLikesUserList(liked).execute().body()!!.data!!.userList!!.isNotEmpty() }
        travel.findViewById<View>(R.id.likeCount).performClick()
        assertEquals("ahmed", text(row(next(home).window.decorView, R.id.commentUserLikesList, 0), R.id.userName))

        click(home, R.id.filter_icon)
        val dialog = ShadowDialog.getLatestDialog()
        val grid = dialog.findViewById<GridView>(R.id.filterHashTag)
        (0 until grid.childCount).map { grid.getChildAt(it).findViewById<CheckBox>(R.id.hash_tag_name) }.first { it.tag == "2" }.isChecked = true
        dialog.findViewById<View>(R.id.apply).performClick()
        val filtered = next(home).window.decorView
        assertEquals(1, list(filtered, R.id.postsList).adapter!!.itemCount)
        assertEquals("أفضل وجهات السفر", text(row(filtered, R.id.postsList, 0), R.id.postTitle))
    }

    /** The ad page (9) shows the ad; a first tap offers its points, OK collects them (`view-ads`), then links open. */
    @Test
    fun adCollectsPointsOnceThenOpensLinks() {
        val home = home()
        feedRow(home, 2).performClick()
        val ad = nextParceled(home)
        assertEquals("متجر الإلكترونيات", text(ad, R.id.advertisement_title))
        click(ad, R.id.learnMore)
        assertTrue(text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.message).contains("20"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        waitUntil(what = "points collected") { ad.findViewById<View>(R.id.viewpagerOverlay).visibility == View.GONE }
        click(ad, R.id.learnMore)
        assertEquals("https://shop.example", shadowOf(ad).nextStartedActivity.getStringExtra("URL"))

        // The same ad opened again from the feed not yet refreshed: the backend refuses a second collection.
        feedRow(home, 2).performClick()
        val again = nextParceled(home)
        click(again, R.id.facebookLink)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        waitUntil(what = "refusal") { toast() == "You already collected the points of this advertisement" }

        // Back on Home the points and the feed are refreshed, and the ad offers no points any more.
        val old = home.findViewById<RecyclerView>(R.id.postsList).adapter
        back(home)
        waitUntil(what = "points and feed") { text(home, R.id.slider_my_points) == "1220" && home.findViewById<RecyclerView>(R.id.postsList).adapter !== old }
        feedRow(home, 2).performClick()
        val seen = nextParceled(home)
        assertEquals(View.GONE, seen.findViewById<View>(R.id.viewpagerOverlay).visibility)
        click(seen, R.id.twitterLink)
        assertEquals("https://twitter.example/shop", shadowOf(seen).nextStartedActivity.getStringExtra("URL"))
    }

    /** A 30000 answer to the feed (the session was taken over by a sign-in elsewhere) logs out to the login screen. */
    @Test
    fun feedLogsOutWhenTheSessionEnds() {
        val home = home()
        list(home.window.decorView, R.id.postsList)
        val api = ANRetrofitClient.create1(app)
        val otp = api.loginMobile(HEADERS, ANLoginMobileRequest().also { it.dial_code = "+971"; it.mobile = "501111111" }).execute().body()!!.data!!.otp!!
        api.validateLoginOtp(HEADERS, ANLoginMobileOtpRequest().also { it.dial_code = "+971"; it.mobile = "501111111"; it.otp = otp.toInt() }).execute()
        frag<ANHomeFragment>(home).onRefresh()
        assertEquals(ANLoginActivity::class.java, next(home).javaClass)
    }

    /** Runs [during] with the app's calls going through a recorder of "path body -> answer" (for answers nothing shows). */
    private fun record(during: (List<String>) -> Unit) {
        val seen = CopyOnWriteArrayList<String>()
        val target = ANApiConstants.API_URL
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            val c = URL(target + ex.requestURI).openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            for (h in listOf("Authorization", "session-id", "language", "Content-Type")) ex.requestHeaders.getFirst(h)?.let { c.setRequestProperty(h, it) }
            if (body.isNotEmpty()) c.run { doOutput = true; outputStream.write(body) }
            val answer = c.inputStream.readBytes()
            seen.add("${ex.requestURI.path} ${String(body)} -> ${String(answer)}")
            ex.sendResponseHeaders(c.responseCode, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        proxy.start()
        ANApiConstants.API_URL = "http://127.0.0.1:${proxy.address.port}"
        try { during(seen) } finally { ANApiConstants.API_URL = target; proxy.stop(0) }
    }
}
