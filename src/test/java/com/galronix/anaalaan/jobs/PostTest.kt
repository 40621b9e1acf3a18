/*
 * Exercises a post's detail screen opened from the feed. It covers the info page with text,
 * hashtag, photo, video and YouTube media, the Facebook and Twitter share tabs, comments and
 * replies with like and delete, and sharing to Twitter and Facebook for points. openPost clicks
 * either the picture or the comments icon of a feed row and returns the started activity. tab
 * selects a tab of the details pager and lets its delayed list load. Most checks follow a change
 * made on an inner screen back out to the counts shown on outer screens. The @After hook resets
 * the static Twitter sign-in state so the next test starts with no account.
 */
package com.galronix.anaalaan.jobs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import com.facebook.FacebookActivity
import com.facebook.internal.NativeProtocol
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANPhotoViewerActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.register.ANLikeListRequest
import com.galronix.anaalaan.fragment.post.ANCommentRepliesFragment
import com.galronix.anaalaan.fragment.post.ANPostCommentFragment
import com.galronix.anaalaan.fragment.post.ANPostDetailsInfoFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaFacebookPostsFragment
import com.galronix.anaalaan.fragment.post.ANSocialMediaTwitterPostsFragment
import com.google.android.material.tabs.TabLayout
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.TwitterCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVideoView

class PostTest : FeedBase() {
    @After
    fun signOutOfTwitter() {
        // userId is a static field, so it keeps its value across tests unless it is set back here.
        TwitterAuthClient.userId = 0
        // Clears the session the share test's sign-in left active.
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    /** Opens the post of feed row [i] by its picture (page 10), or by its comments icon. */
    private fun openPost(home: Activity, i: Int, comments: Boolean = false): Activity {
        // When a row's pinned layout is visible the clickable views live inside it; otherwise the
        // row itself is searched. Row 0 takes the pinned branch, as the comment test's pinned()
        // lookup shows.
        val r = feedRow(home, i).let { it.findViewById<View>(R.id.posts_item_pinned).takeIf { p -> p.visibility == View.VISIBLE } ?: it }
        r.findViewById<View>(if (comments) R.id.comments_layout else R.id.postImage).performClick()
        // The 200 ms let the details page run its delayed loads before the caller inspects it.
        return next(home).also { passTime(200) }
    }

    /** Taps tab [i] of the post page; its list loads 100 ms after. */
    private fun tab(post: Activity, i: Int) {
        // The !! fails fast when the tab index is out of range.
        post.findViewById<TabLayout>(R.id.tab_post_details).getTabAt(i)!!.select()
        // 200 ms is twice the 100 ms load delay, so the tab's list is in place when this returns.
        passTime(200)
    }

    /** Post details (10) open on the info page: text, hashtags, media (photo viewer, video, YouTube); share lists. */
    @Test
    fun postDetailsShowInfoMediaAndShareLists() {
        val home = home()
        val post = openPost(home, 0)
        // Entering by the picture opens the pager on index 3, the info page.
        assertEquals(3, post.findViewById<ViewPager>(R.id.viewpager_posts_details).currentItem)
        val info = frag<ANPostDetailsInfoFragment>(post)
        assertEquals("أهلاً بكم", text(info.requireView(), R.id.title))
        assertEquals("عروض", text(info.requireView(), R.id.hashTagName))
        // The destructuring needs at least two child fragments, taken in order as the photo and
        // then the video media.
        val (photo, video) = info.childFragmentManager.fragments.map { it.requireView() }
        photo.findViewById<View>(R.id.postImageLayout).performClick()
        val viewer = next(post)
        assertEquals(ANPhotoViewerActivity::class.java, viewer.javaClass)
        // The viewer receives the absolute media URL built from the API base, not a relative path.
        assertEquals("${ANApiConstants.API_URL}/media/posts/1.jpg", viewer.intent.getStringExtra("URL"))
        video.findViewById<View>(R.id.playButton).performClick()
        val player = shadowOf(video.findViewById<VideoView>(R.id.videoView))
        // ShadowVideoView only records the start call and the URI it was given, so no real
        // playback is needed.
        assertEquals(ShadowVideoView.START, player.currentVideoState)
        assertEquals("${ANApiConstants.API_URL}/media/posts/1.mp4", player.videoURIString)

        tab(post, 0)
        // Row 0 of the Facebook share list of post 0 shows its description.
        assertEquals("انضموا إلى التطبيق", text(row(frag<ANSocialMediaFacebookPostsFragment>(post).requireView(), R.id.postsRecyclerView, 0), R.id.description))
        tab(post, 1)
        val twitter = frag<ANSocialMediaTwitterPostsFragment>(post).requireView()
        // Post 0 has no Twitter shares, so that tab ends on its empty layout.
        waitUntil(what = "empty Twitter list") { twitter.findViewById<View>(R.id.no_data_layout).visibility == View.VISIBLE }

        // A YouTube link plays in the player stand-in once its play button is tapped.
        val media = frag<ANPostDetailsInfoFragment>(openPost(home, 1)).childFragmentManager.fragments[0]
        media.requireView().findViewById<View>(R.id.youtube_playButton).performClick()
        // passTime(0) runs tasks already queued on the main looper, which attach the player view.
        passTime(0)
        val player2 = media.requireView().findViewById<ViewGroup>(R.id.youtube_layout).getChildAt(0) as TextView
        // The player's text reports the video id taken from the link and the playing state.
        assertEquals("YouTube aqz-KE-bpKQ (playing)", player2.text.toString())
    }

    /** Comments of a post (page 10, third tab): read, add, like, who liked (22), delete; the feed row follows. */
    @Test
    fun commentsReadAddLikeDelete() {
        val home = home()
        val pinned = { feedRow(home, 0).findViewById<View>(R.id.posts_item_pinned) }
        // The feed row starts at 2 comments, the count the later steps move to 3 and back.
        assertEquals("2", text(pinned(), R.id.commentCount))
        val post = openPost(home, 0, comments = true)
        val page = frag<ANPostCommentFragment>(post).requireView()
        val first = row(page, R.id.postCommentList, 0)
        assertEquals("تطبيق رائع!", text(first, R.id.comments))
        assertEquals("1", text(first, R.id.reply_count))

        val box = page.findViewById<EditText>(R.id.commentBox)
        // Whitespace-only text counts as empty, and the send is refused with a toast.
        box.setText("  ")
        page.findViewById<View>(R.id.commentSend).performClick()
        waitUntil(what = "refusal") { toast() == "Please write a comment" }
        box.setText("جميل")
        page.findViewById<View>(R.id.commentSend).performClick()
        // The new comment goes to the top of the list, raising the count from 1 to 2.
        waitUntil(what = "new comment") { list(page, R.id.postCommentList).adapter!!.itemCount == 2 }
        val mine = row(page, R.id.postCommentList, 0)
        assertEquals("جميل", text(mine, R.id.comments))
        // The feed row behind the post page updates its count from 2 to 3 while the post page is
        // still open.
        waitUntil(what = "feed comment count") { text(pinned(), R.id.commentCount) == "3" }

        mine.findViewById<View>(R.id.likeLayout).performClick()
        // The like count changes at once on the click. The next wait checks that the backend
        // stored the like too.
        assertEquals("1", text(mine, R.id.like_count))
        val likers = ANLikeListRequest().also { it.id = "6" }
        // The backend is polled directly for the likers of comment id 6, and any missing part of
        // the answer fails the test through the !! chain.
        waitUntil(what = "the like held") { ANRetrofitClient.create(app).getPostCommnetLikesUserList(likers).execute().body()!!.data!!.userList!!.isNotEmpty() }
        // Tapping the like count opens the likers list (page 22), whose first row is then read.
        mine.findViewById<View>(R.id.like_count).performClick()
        assertEquals("ahmed", text(row(next(post).window.decorView, R.id.commentUserLikesList, 0), R.id.userName))

        box.setText("رائع")
        page.findViewById<View>(R.id.commentSend).performClick()
        waitUntil(what = "second comment") { list(page, R.id.postCommentList).adapter!!.itemCount == 3 }
        // Newest comments come first, so row 2 is the seeded comment, and its delete button is
        // hidden.
        assertEquals(View.GONE, row(page, R.id.postCommentList, 2).findViewById<View>(R.id.delete_comment).visibility)
        // Delete both own comments, one after the other: each removes its own row.
        for (left in 2 downTo 1) {
            row(page, R.id.postCommentList, 0).findViewById<View>(R.id.delete_comment).performClick()
            // The confirm dialog of a comment uses the yes id. The reply dialog below uses
            // yes_button instead.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes).performClick()
            waitUntil(what = "comment deleted") { list(page, R.id.postCommentList).adapter!!.itemCount == left }
        }
        // After both deletes only the seeded comment is left in row 0.
        assertEquals("تطبيق رائع!", text(row(page, R.id.postCommentList, 0), R.id.comments))
        // The feed row's count falls back to 2 once both own comments are gone.
        waitUntil(what = "feed comment count") { text(pinned(), R.id.commentCount) == "2" }
    }

    /** Replies (13) to fatima's comment: read, add (the comment's reply count follows), like, delete. */
    @Test
    fun repliesReadAddLikeDelete() {
        val home = home()
        val post = openPost(home, 0, comments = true)
        val comments = frag<ANPostCommentFragment>(post).requireView()
        // Tapping the comment body, not an icon, opens the replies page.
        row(comments, R.id.postCommentList, 0).findViewById<View>(R.id.commentLayout).performClick()
        val page = frag<ANCommentRepliesFragment>(next(post)).requireView()
        // The comment and its replies come in one answer; row() waits for it.
        assertEquals("أتفق معك", text(row(page, R.id.commentReplyList, 0), R.id.comments))
        // The header of the replies page repeats the parent comment's text.
        assertEquals("تطبيق رائع!", text(page, R.id.comments))

        page.findViewById<EditText>(R.id.commentBox).setText("شكراً")
        page.findViewById<View>(R.id.commentSend).performClick()
        waitUntil(what = "new reply") { list(page, R.id.commentReplyList).adapter!!.itemCount == 2 }
        // The header's reply count goes from 1 to 2 right away, and the comments page row follows
        // in the next wait.
        assertEquals("2", text(page, R.id.reply_count))
        waitUntil(what = "reply count on the comments page") { text(row(comments, R.id.postCommentList, 0), R.id.reply_count) == "2" }

        val reply = { row(page, R.id.commentReplyList, 0) }
        assertEquals("شكراً", text(reply(), R.id.comments))
        reply().findViewById<View>(R.id.like_icon).performClick()
        waitUntil(what = "reply liked") {
            // The liked state is read from the resource id the icon's drawable was created from,
            // so only the red heart passes.
            shadowOf(reply().findViewById<ImageView>(R.id.like_icon).drawable).createdFromResId == R.drawable.comment_reply_heart_small_red
        }
        reply().findViewById<View>(R.id.delete_comment).performClick()
        // Replies confirm through yes_button, a different id from the comment dialog's yes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yes_button).performClick()
        waitUntil(what = "reply deleted") { list(page, R.id.commentReplyList).adapter!!.itemCount == 1 }
        // Deleting the reply brings the count on the comments page back to 1.
        waitUntil(what = "reply count on the comments page") { text(row(comments, R.id.postCommentList, 0), R.id.reply_count) == "1" }
    }

    /**
     * Share a post on Twitter (the Twitter Kit stand-in signs in and composes) for points (`post-share`).
     * Facebook's share dialog opens FacebookActivity, whose web dialog needs Facebook's server (not rebuilt): the test
     * gives back the answer that dialog gives for a posted share.
     */
    @Test
    fun shareOnTwitterAndFacebookEarnsPoints() {
        // These static fields set the Twitter account that sign-in yields in this test, and the
        // @After hook resets userId.
        TwitterAuthClient.userId = 77
        TwitterAuthClient.userName = "ahmed_tw"
        val home = home()
        feedRow(home, 3).findViewById<View>(R.id.twitter_layout).performClick()
        val composer = next(home)
        ((composer.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as Button).performClick()
        waitUntil(what = "Twitter share") { toast() == "Shared on twitter: you earned 5 points" }
        // Row 3's Twitter share count goes from none to 1 after the share.
        assertEquals("1", text(feedRow(home, 3), R.id.twitter_share_count))

        feedRow(home, 3).findViewById<View>(R.id.facebook_layout).performClick()
        // The Facebook share starts FacebookActivity. The test takes that intent instead of
        // running the activity.
        val dialog = shadowOf(home).nextStartedActivity
        assertEquals(FacebookActivity::class.java.name, dialog.component!!.className)
        // Answering RESULT_OK with a protocol result that carries a post_id makes the share count
        // as posted.
        shadowOf(home).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, Bundle().apply { putString("post_id", "10_20") }, null))
        waitUntil(what = "Facebook share") { toast() == "Shared on facebook: you earned 5 points" }
        assertEquals("1", text(feedRow(home, 3), R.id.facebook_share_count))

        back(home)
        // 1210 is the user's starting balance plus 5 points for each of the two shares.
        waitUntil(what = "points") { text(home, R.id.slider_my_points) == "1210" }
        val post = openPost(home, 3)
        tab(post, 1)
        // The Twitter tab of post 3 now lists the user who shared it.
        assertEquals("ahmed", text(row(frag<ANSocialMediaTwitterPostsFragment>(post).requireView(), R.id.postsRecyclerView, 0), R.id.name))
    }
}
