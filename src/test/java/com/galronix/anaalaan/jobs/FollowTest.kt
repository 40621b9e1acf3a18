/*
 * Follows a user from the followers page, then unfollows another from the following page, reached
 * through the profile tab, settings and the followers button. following() reads the followed
 * usernames straight from the API. Both are compared as ordered lists, so the server's order
 * matters: "fatima" alone before, then "fatima" and "omar", then "omar" alone.
 */
package com.galronix.anaalaan.jobs

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.fragment.follow.ANFollowersListFragment
import com.galronix.anaalaan.fragment.follow.ANFollowingsListFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Followers and following (profile tab, settings (11), followers); follow back, unfollow. */
class FollowTest : SocialBase() {
    /**
     * Makes a synchronous call outside the UI. A missing body, data or following list fails the
     * test through !!.
     */
    private fun following() = ANRetrofitClient.create(app).getFollowingList(ANBaseRequest()).execute().body()!!.data!!.following!!.map { it.username }

    private fun View.list(): RecyclerView = findViewById(R.id.followers_list)

    @Test
    fun followBackAndUnfollow() {
        val home = home()
        click(home, R.id.menu_5_layout)
        click(home, R.id.profile_settings)
        val settings = next(home)
        click(settings, R.id.btn_followers)

        val followers = page(settings, ANFollowersListFragment::class.java)
        waitUntil(what = "the followers") { followers.list().adapter?.itemCount == 2 }
        val omar = rows(followers.list()).first { it.text(R.id.userName) == "omar" }
        omar.tap(R.id.followAdd)
        // The row shows the followed icon at the tap, before the server has the follow.
        waitUntil(what = "Omar followed") { following() == listOf("fatima", "omar") }
        assertEquals(R.drawable.follow_icon_red_small, shadowOf(omar.findViewById<ImageView>(R.id.followAdd).drawable).createdFromResId)

        settings.v<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.select()
        val followed = page(settings, ANFollowingsListFragment::class.java)
        // passTime(100) runs inside each check, so time advances between polls until both followed
        // users are listed.
        waitUntil(what = "the followed users") { passTime(100); followed.list().adapter?.itemCount == 2 }
        rows(followed.list()).first { it.text(R.id.userName) == "fatima" }.tap(R.id.followAdd)
        // Unfollowing asks for confirmation in a dialog; the row is removed only after submit.
        dialogTap(R.id.submit_btn)
        waitUntil(what = "Fatima's row gone") { followed.list().adapter?.itemCount == 1 }
        assertEquals(listOf("omar"), rows(followed.list()).map { it.text(R.id.userName) })
        assertEquals(listOf("omar"), following())
    }
}
