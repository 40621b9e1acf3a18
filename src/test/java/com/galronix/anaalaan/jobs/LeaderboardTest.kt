/*
 * Checks the leaderboard tabs for a regular member and for the account signed in with "+966",
 * which gets a single tab. It also checks the my-points page reached from the accounts menu,
 * including its referral share. board() opens the leaderboard tab and takes the fragment in the
 * container. rows() selects a pager tab and polls that page's list, keeping only the texts that
 * are known user names.
 */
package com.galronix.anaalaan.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galronix.anaalaan.ANAppTest
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.fragment.leaderboard.ANLeaderBoardFragment
import com.galronix.anaalaan.jobs.ShopTest.Companion.texts
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The leaderboard tabs and the employers' board; my rank, points and referral share. */
class LeaderboardTest : ANAppTest() {
    /**
     * texts() returns every text in a list, including ranks, points and tier labels. Filtering by
     * this set keeps only user names, in order. A user missing from the set would silently drop
     * out of the comparisons.
     */
    private val names = setOf("ahmed", "fatima", "omar", "team", "khalid", "mariam")

    private fun board(home: AppCompatActivity): ANLeaderBoardFragment {
        click(home, R.id.menu_4_layout)
        // The cast fails the test if the leaderboard tab puts any other fragment in the container.
        return home.supportFragmentManager.findFragmentById(R.id.container) as ANLeaderBoardFragment
    }

    /** The user names page [tab] lists, in order, once it has loaded. */
    private fun rows(home: AppCompatActivity, board: ANLeaderBoardFragment, tab: Int): List<String> {
        board.requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(tab)!!.select()
        var shown = emptyList<String>()
        waitUntil(what = "page $tab") {
            // A pager page has no view until it is created, so a null view counts as not yet
            // loaded and the wait goes on.
            val page = board.pagerAdapter!!.getItem(tab).view
            shown = if (page == null) emptyList() else texts(home, page.findViewById(R.id.leader_board_list)).filter { it in names }
            shown.isNotEmpty()
        }
        return shown
    }

    @Test
    fun weeklyMonthlyAndAllTime() {
        val home = home()
        val board = board(home)
        // Tabs 0, 1 and 2 list the same three users in three different orders, so each tab is
        // shown to load its own data.
        assertEquals(listOf("ahmed", "omar", "fatima"), rows(home, board, 0))
        val mine = board.pagerAdapter!!.getItem(0).requireView().findViewById<View>(R.id.my_rank_layout)
        // The pinned row of my own rank reads, in order: rank, name, tier label and points.
        assertEquals(listOf("1", "ahmed", "عضو متابع", "300"), texts(home, mine))
        // Tapping my own row opens my points (page 18).
        mine.performClick()
        assertEquals(18, shadowOf(home).nextStartedActivity.getIntExtra("FRAGMENT_ID", 0))
        assertEquals(listOf("ahmed", "fatima", "omar"), rows(home, board, 1))
        assertEquals(listOf("fatima", "ahmed", "omar"), rows(home, board, 2))
    }

    @Test
    fun employersSeeTheirAllTimeBoardOnly() {
        val home = home("503333333", "+966")
        val board = board(home)
        assertEquals(1, board.requireView().findViewById<TabLayout>(R.id.tab_leader_board).tabCount)
        // The single tab shows only "omar", unlike any of the three orderings seen by the other
        // account.
        assertEquals(listOf("omar"), rows(home, board, 0))
    }

    @Test
    fun myRankPointsAndReferralShare() {
        val home = home()
        home.findViewById<View>(R.id.accounts_menu).findViewById<View>(R.id.my_rank_layout).performClick()
        val page = next(home) as ANContainerActivity
        // The fragment's views may not exist yet, hence the safe call. The referral code showing
        // marks the page as loaded.
        waitUntil(what = "my points") { page.findViewById<TextView>(R.id.referral_code)?.text == "AHMED100" }
        assertEquals("لديك 1200 نقطة", page.findViewById<TextView>(R.id.points).text)
        assertEquals("2", page.findViewById<TextView>(R.id.order).text)
        assertEquals("عضو متابع", page.findViewById<TextView>(R.id.tier).text)
        click(page, R.id.referral_code_points_layout)
        // The started activity is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT. Its text joins the referral code sentence with SHARE_URL.
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("استخدم رمز الإحالة AHMED100 عند التسجيل: " + ANApiConstants.SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
