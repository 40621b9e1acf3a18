/*
 * Drives the notifications page reached from Home's toolbar against the backend. The tests first
 * create notifications with API calls made as the signed-in user, then open Home and check the
 * badge count, the row titles and their order, paging, the empty state and what tapping each kind
 * of row starts. The helpers chain together. notificationsPage taps the toolbar container and
 * takes the activity it started. notifications also waits until the list's adapter holds at least
 * one row. open taps the row with a given title and returns the screen that tap started.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANSplashActivity
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANCommentRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.request.UpgradeTierRequest
import com.galronix.anaalaan.utils.ANPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The notifications page (1) from Home's badge, and what each kind of row opens. */
class NotificationsTest : SocialBase() {
    /**
     * Builds a new client on each call, and every request below runs synchronously through
     * execute().
     */
    private fun api() = ANRetrofitClient.create(app)

    private fun notificationsPage(home: Activity): Activity {
        click(home, R.id.toolbar_profile_container)
        return next(home)
    }

    private fun notifications(home: Activity): Activity {
        val page = notificationsPage(home)
        // An adapter not yet attached counts as zero rows, so the wait ends only once at least one
        // row is bound.
        waitUntil(what = "the notifications") { (page.v<RecyclerView>(R.id.notifications_list).adapter?.itemCount ?: 0) > 0 }
        return page
    }

    private fun open(page: Activity, title: String): Activity {
        // first throws NoSuchElementException when no row has the title, so a missing kind of
        // notification fails at once rather than by timeout.
        rows(page, R.id.notifications_list).first { it.text(R.id.notification_title) == title }.tap(R.id.notification_layout)
        return next(page)
    }

    /**
     * Both the view and its text are read null-safely, so a screen without the id keeps the wait
     * running instead of throwing.
     */
    private fun shows(a: Activity, id: Int, text: String) = waitUntil(what = text) { a.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    fun eachKindOpensItsScreen() {
        // Omar follows Ahmed anew and likes his discussion comment: the backend notifies Ahmed.
        signIn("+966", "503333333")
        val ahmed = ANUserRequest().also { it.userId = "1" }
        // Unfollowing first makes the follow below a new one even when the seed data already holds
        // it, so a fresh follower notification is produced.
        api().unFollowUser(ahmed).execute()
        api().followUser(ahmed).execute()
        api().likeDiscussionComment(ANCommentRequest().also { it.commentId = "4" }).execute()

        val home = home()
        // The badge count of 6 matches the six rows asserted just below.
        shows(home, R.id.toolbar_profile_notification_count, "6")
        val page = notifications(home)
        assertEquals(listOf("Comment liked", "New follower", "مكافأة جديدة", "نقاش جديد", "منشور جديد", "إعلان"),
            rows(page, R.id.notifications_list).map { it.text(R.id.notification_title) })

        // Row 1 is the "New follower" row in the order asserted above, and tapping it shows the
        // follower's name on this same page before back returns to the list.
        rows(page, R.id.notifications_list)[1].tap(R.id.notification_layout)
        shows(page, R.id.user_name, "omar")
        page.onBackPressed()
        shows(open(page, "Comment liked"), R.id.info_text_title, "ما رياضتك المفضلة؟")
        shows(open(page, "نقاش جديد"), R.id.info_text_title, "ما رياضتك المفضلة؟")
        shows(open(page, "منشور جديد"), R.id.title, "أهلاً بكم")
        shows(open(page, "مكافأة جديدة"), R.id.title, "حفل موسيقي")
    }

    @Test
    fun tierRowRefreshesTheStoredTier() {
        signIn("+971", "502222222")
        // Fatima's membership went up since her app stored tier 2 (the test stands in for the paid purchase).
        api().upgradeTier(UpgradeTierRequest().also { it.productId = "membership_upgrade"; it.orderId = "GPA.1"; it.purchaseToken = "t" }).execute()
        val splash = launch(ANSplashActivity::class.java)
        waitUntil { passTime(300); shadowOf(splash).peekNextStartedActivity() != null }
        val page = notifications(next(splash))
        rows(page, R.id.notifications_list).first { it.text(R.id.notification_title) == "تغيير الفئة" }.tap(R.id.notification_layout)
        waitUntil(what = "the tier refreshed") { ANPreference.getTier(app) == 3 }
    }

    @Test
    fun secondPageComesOnScrollAndAnEmptyListSaysSo() {
        // Omar likes and unlikes Ahmed's discussion comment: 7 likes, 7 notifications (11 with the seeded ones).
        signIn("+966", "503333333")
        // Calls alternate between like and unlike, so an odd count of 13 ends with the comment
        // liked.
        repeat(13) { api().likeDiscussionComment(ANCommentRequest().also { it.commentId = "4" }).execute() }
        // The user who did the liking has no notifications of their own, so this page shows its
        // empty layout.
        val empty = notificationsPage(home("503333333", "+966"))
        waitUntil(what = "the empty state") { empty.v<View>(R.id.no_data_layout).visibility == View.VISIBLE }

        val list = notifications(home()).v<RecyclerView>(R.id.notifications_list)
        // The first page holds 10 of the 11 notifications, and the eleventh comes only with the
        // next page.
        assertEquals(10, list.adapter!!.itemCount)
        rows(list)
        // Scrolling far past the end reaches the bottom of the list, which asks for the next page.
        list.scrollBy(0, 10000)
        waitUntil(what = "the second page shown") { rows(list).size == 11 }
    }
}
