/*
 * Checks actions on another user's profile, reached by tapping that user's pinned row on the home
 * screen's leaderboard tab. Each action is checked both on the screen and against the backend's
 * own follow and block lists, which the test reads through a separate API client.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.fragment.leaderboard.ANLeaderBoardListDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** Another user's profile (page 19, opened from the leaderboard): follow, unfollow, report, block. */
class UserProfileTest : SocialBase() {
    private fun api() = ANRetrofitClient.create(app)
    /**
     * These read the signed-in user's lists straight from the backend, not from the screen.
     */
    private fun following() = api().getFollowingList(ANBaseRequest()).execute().body()!!.data!!.following!!.map { it.username }
    private fun blocked() = api().getBlockedUserList(ANBaseRequest()).execute().body()!!.data!!.blockedUser!!.map { it.username }

    /** Home, the leaderboard tab, then Omar's row. */
    private fun omar(): Activity {
        val home = home()
        click(home, R.id.menu_4_layout)
        val board = (home as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<ANLeaderBoardListDetailsFragment>().first()
        val list = { board.view?.findViewById<RecyclerView>(R.id.leader_board_list) }
        // All three rows must be bound before the pinned row can be found by its name.
        waitUntil(what = "the board") { list()?.adapter?.itemCount == 3 }
        // The top three rows are pinned.
        rows(list()!!).first { it.text(R.id.user_name_pinned) == "omar" }.tap(R.id.pinned_cell_bg)
        val page = next(home)
        waitUntil(what = "Omar's profile") { page.findViewById<TextView>(R.id.user_name)?.text?.toString() == "omar" }
        return page
    }

    @Test
    fun followUnfollowReportAndBlock() {
        val page = omar()
        assertEquals("الإمارات العربية المتحدة", page.v<TextView>(R.id.location).text.toString()) // where Omar lives
        click(page, R.id.follow)
        waitUntil(what = "following") { page.v<View>(R.id.following_container).visibility == View.VISIBLE }
        assertEquals(listOf("fatima", "omar"), following())
        click(page, R.id.following)
        // Unfollowing asks for confirmation in a dialog first.
        dialogTap(R.id.submit_btn)
        waitUntil(what = "unfollowed") { page.v<View>(R.id.follow).visibility == View.VISIBLE }
        assertEquals(listOf("fatima"), following())

        click(page, R.id.doted_menu)
        dialogTap(R.id.report)
        dialogTap(R.id.submit_btn)
        waitUntil(what = "the report sent") { toast() == "Thank you, your report was sent" }
        click(page, R.id.doted_menu)
        dialogTap(R.id.block)
        dialogTap(R.id.submit_btn)
        // Blocking closes the profile page itself.
        waitUntil(what = "the profile closed") { page.isFinishing }
        assertEquals(listOf("omar"), blocked())
    }

    @Test
    fun refusedFollowKeepsTheButton() {
        val page = omar()
        // Followed meanwhile from elsewhere: the server refuses the second follow.
        api().followUser(ANUserRequest().also { it.userId = "3" }).execute()
        // The backend refuses a second follow with this toast message, and the follow button must
        // stay visible.
        click(page, R.id.follow)
        waitUntil(what = "the refusal") { toast() == "You already follow this user" }
        assertEquals(View.VISIBLE, page.v<View>(R.id.follow).visibility)
    }
}
