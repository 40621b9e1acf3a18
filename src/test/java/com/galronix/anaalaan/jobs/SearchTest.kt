package com.galronix.anaalaan.jobs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.search.ANSearchPostsFragment
import com.galronix.anaalaan.fragment.search.ANSearchUsersFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 19: search (4) from the drawer: users by user name or nick name, posts by text or hashtag. */
class SearchTest : SocialBase() {
    /** Types [text] into [page]'s search box and returns the rows once [count] have come. */
    private fun search(page: View, listId: Int, text: String, count: Int): List<View> {
        page.findViewById<EditText>(R.id.search_view).setText(text)
        val list = page.findViewById<RecyclerView>(listId)
        waitUntil(what = "$count results for $text") { list.adapter?.itemCount == count }
        return rows(list)
    }

    @Test
    fun usersAndPosts() {
        val home = home()
        click(home, R.id.slider_search_layout)
        val search = next(home) as AppCompatActivity
        val users = page(search, ANSearchUsersFragment::class.java)
        assertEquals(listOf("fatima"), search(users, R.id.user_search_list, "fat", 1).map { it.text(R.id.userName) })
        // Omar by his nick name; following him from the row.
        val omar = search(users, R.id.user_search_list, "عمر", 1)[0]
        assertEquals("omar", omar.text(R.id.userName))
        omar.tap(R.id.followAdd)
        waitUntil(what = "followed") { shadowOf(omar.findViewById<ImageView>(R.id.followAdd).drawable).createdFromResId == R.drawable.follow_icon_red_small }

        search.v<TabLayout>(R.id.search_tab).getTabAt(1)!!.select()
        val posts = page(search, ANSearchPostsFragment::class.java)
        assertEquals(listOf("أهلاً بكم", "مطاعم جديدة"), search(posts, R.id.post_search_list, "#عروض", 2).map { it.text(R.id.list_post_title) })
        val hit = search(posts, R.id.post_search_list, "وجهات", 1)[0]
        assertEquals("أفضل وجهات السفر", hit.text(R.id.list_post_title))
        hit.performClick()
        val details = next(search)
        waitUntil(what = "the post") { details.findViewById<android.widget.TextView>(R.id.title)?.text?.toString() == "أفضل وجهات السفر" }
    }
}
