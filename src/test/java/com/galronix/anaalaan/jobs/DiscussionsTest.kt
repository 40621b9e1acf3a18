/*
 * Drives the discussions flow against the backend in one ordered pass, since each screen is
 * reached from the one before it through next(): the list opened from Home, a like, a hashtag
 * filter dialog, then the details screen with a new comment and the replies screen with a new
 * reply. After the UI shows each change, discussion() reads the same item straight from the API to
 * confirm the server state. Waits go on adapter item counts, because rows load asynchronously.
 */
package com.galronix.anaalaan.jobs

import android.widget.CheckBox
import android.widget.EditText
import android.widget.GridView
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Discussions from the feed's switch: list, like, hashtag filter (32), details (15) with comments and replies. */
class DiscussionsTest : SocialBase() {
    /**
     * Fetches one discussion by id with a synchronous call, independent of any screen. Each !!
     * makes a missing body, data or discussionData fail the test at once.
     */
    private fun discussion(id: String) = ANRetrofitClient.create(app).singleDiscussionItem(ANDiscussionRequest().also { it.discussionId = id })
        .execute().body()!!.data!!.discussionData!!

    @Test
    fun listLikeFilterDetailsCommentsAndReplies() {
        val home = home()
        click(home, R.id.showDiscussions)
        val list = home.v<RecyclerView>(R.id.discussion_posts_list)
        waitUntil(what = "the discussions") { list.adapter?.itemCount == 3 }
        assertEquals(listOf("ما رياضتك المفضلة؟", "العمل من المنزل", "أطباق رمضان"), rows(list).map { it.text(R.id.discussionTitle) })

        // Like the second one from the grid layout.
        click(home, R.id.show_grid)
        // Index 1 is the second row. The count then reads "1" with no wait, so the row updates
        // before the server confirms the like.
        rows(list)[1].tap(R.id.favorites)
        assertEquals("1", rows(list)[1].text(R.id.favorites_count))
        waitUntil(what = "the like stored") { discussion("2").isLiked }

        // Filter by #رياضة.
        click(home, R.id.filter_icon)
        val grid = ShadowDialog.getLatestDialog().findViewById<GridView>(R.id.filterHashTag)
        // The cell tagged "1" is checked while it still has a view.
        rows(grid).map { it.findViewById<CheckBox>(R.id.hash_tag_name) }.first { it.tag == "1" }.isChecked = true
        // The checked cell scrolled out of sight still counts.
        scrollToEnd(grid)
        // After scrolling, the only child left is the cell tagged "5", so the checked cell no
        // longer has a view when Apply is pressed.
        assertEquals(listOf("5"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<CheckBox>(R.id.hash_tag_name).tag })
        dialogTap(R.id.apply)
        val filtered = next(home)
        val hits = rows(filtered, R.id.discussion_posts_list)
        assertEquals(listOf("ما رياضتك المفضلة؟"), hits.map { it.text(R.id.discussionTitle) })

        // Details: comments, a new comment, then the replies of the first one.
        hits[0].performClick()
        val details = next(filtered)
        val comments = details.v<RecyclerView>(R.id.discussionCommentList)
        waitUntil(what = "the comments") { comments.adapter?.itemCount == 1 }
        assertEquals("كرة القدم طبعاً", rows(comments)[0].text(R.id.comments))
        details.v<EditText>(R.id.commentBox).setText("السلة أيضاً")
        click(details, R.id.commentSend)
        waitUntil(what = "the new comment") { comments.adapter?.itemCount == 2 }
        // The new comment lands at position 0, which pushes the earlier comment down to index 1.
        assertEquals("السلة أيضاً", rows(comments)[0].text(R.id.comments))
        assertEquals(3, discussion("1").commentCount)
        // Index 1 is the original comment, the one that already has a reply.
        rows(comments)[1].tap(R.id.commentLayout)
        val replies = next(details)
        val replyList = replies.v<RecyclerView>(R.id.commentReplyList)
        waitUntil(what = "the replies") { replyList.adapter?.itemCount == 1 }
        assertEquals("وأنا أفضل السباحة", rows(replyList)[0].text(R.id.comments))
        replies.v<EditText>(R.id.commentBox).setText("والجري")
        click(replies, R.id.commentSend)
        waitUntil(what = "the new reply") { replyList.adapter?.itemCount == 2 }
        // The details screen underneath counts it too.
        waitUntil(what = "the reply count") { rows(comments)[1].text(R.id.reply_count) == "2" }
    }
}
