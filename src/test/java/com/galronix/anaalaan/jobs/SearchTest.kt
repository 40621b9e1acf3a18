package com.galronix.anaalaan.jobs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.fragment.search.ANSearchPostsFragment
import com.galronix.anaalaan.fragment.search.ANSearchUsersFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Search (4) from the drawer: users by user name or nick name, posts by text or hashtag. */
class SearchTest : SocialBase() {
    /** Types [text] into [page]'s search box; returns the rows once their [textId] texts are [shown]. */
    private fun search(page: View, listId: Int, textId: Int, text: String, vararg shown: String): List<View> {
        page.findViewById<EditText>(R.id.search_view).setText(text)
        val list = page.findViewById<RecyclerView>(listId)
        waitUntil(what = "the results for $text") { rows(list).map { it.text(textId) } == shown.toList() }
        return rows(list)
    }

    @Test
    fun usersAndPosts() {
        val home = home()
        click(home, R.id.slider_search_layout)
        val search = next(home) as AppCompatActivity
        val users = page(search, ANSearchUsersFragment::class.java)
        search(users, R.id.user_search_list, R.id.userName, "fat", "fatima")
        // Omar by his nick name; following him from the row.
        val omar = search(users, R.id.user_search_list, R.id.userName, "عمر", "omar")[0]
        omar.tap(R.id.followAdd)
        search(users, R.id.user_search_list, R.id.userName, "xyz") // no match: no rows left
        waitUntil(what = "followed") { shadowOf(omar.findViewById<ImageView>(R.id.followAdd).drawable).createdFromResId == R.drawable.follow_icon_red_small }

        search.v<TabLayout>(R.id.search_tab).getTabAt(1)!!.select()
        val posts = page(search, ANSearchPostsFragment::class.java)
        search(posts, R.id.post_search_list, R.id.list_post_title, "عروض", "أهلاً بكم", "مطاعم جديدة")
        search(posts, R.id.post_search_list, R.id.list_post_title, "وجهات", "أفضل وجهات السفر")[0].performClick()
        val details = next(search)
        waitUntil(what = "the post") { details.findViewById<TextView>(R.id.title)?.text?.toString() == "أفضل وجهات السفر" }
    }
}
