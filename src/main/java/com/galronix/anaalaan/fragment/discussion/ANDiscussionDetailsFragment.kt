/*
 * Shows one discussion's details and its paged comment list. The details are the media pager,
 * title, description, time, counts, hashtags and source link. The user can like the discussion,
 * post comments, and like, reply to and delete comments. The discussion arrives as a serialized
 * argument in onCreate; onViewCreated registers the broadcast receiver, builds the views and
 * requests the first comment page, and later pages load when the outer NestedScrollView reaches
 * its bottom. Each server call goes through ANRetrofitClient with an enqueue callback that
 * branches on statusCode: success updates state, the session-out code logs out, and other codes
 * show the server message. The discussionData object is the shared state: likes, comments and
 * refreshes change it in place, and it is re-broadcast so other screens can update, while replies
 * are handled on another screen that reports back through local broadcasts.
 */
package com.galronix.anaalaan.fragment.discussion

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANPagerAdapter
import com.galronix.anaalaan.adapter.post.ANPostCommentAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANCommentRequest
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.discussion.ANDiscussionItemResponse
import com.galronix.anaalaan.api.response.posts.ANAddCommentResponse
import com.galronix.anaalaan.api.response.posts.ANCommentResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.api.response.posts.ANSingleCommentItemResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.fragment.post.ANPostInfoMediaFragment
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.dateStr
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.shareData
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_discussion_details.*
import kotlinx.android.synthetic.main.hash_tag_item.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener and as the comment adapter's callback target, so row actions
 * arrive here with the comment and, for some of them, its adapter position.
 */
class ANDiscussionDetailsFragment : ANBaseFragment(), View.OnClickListener,
    ANPostCommentAdapter.OnClickCommentItem {

    /**
     * Pager adapter for the media fragments; setMedias builds it again each time the view is
     * created.
     */
    var adapter: ANPagerAdapter? = null

    /**
     * Read from arguments in onCreate and dereferenced with !! by the network methods, so the
     * fragment must be created with DISCUSSION_DATA set. The same instance is edited in place and
     * sent out in broadcasts.
     */
    private var discussionData: ANDiscussionData? = null
    /**
     * Created on the first successful page in setDiscussionComments and null until then, so the ?.
     * calls on it before that do nothing.
     */
    private var commentAdapter: ANPostCommentAdapter? = null

    /**
     * Comment last passed to replyComment; the reply broadcasts update its counts in place.
     */
    var comment: ANComment? = null
    var userData: ANUserData? = null
    var isLoaded = false

    /**
     * Next page to request, starting at 1; it only advances after a page with a non-null comment
     * list arrives.
     */
    private var pageNumber = 1


    /**
     * Set before a scroll-triggered fetch and cleared in both callbacks, so reaching the bottom
     * again while a page is in flight sends no second request.
     */
    private var loading: Boolean = false
    /**
     * totalItemCount is the server's total from the page info, and totalItemSize counts comments
     * received through pages. More pages are requested only while the first exceeds the second: a
     * total of 25 with 20 loaded asks for another page, while 25 loaded stops.
     */
    private var totalItemCount: Int = 0
    private var totalItemSize: Int = 0
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Adapter row of the comment opened by replyComment; the reply broadcasts refresh or remove
     * this row.
     */
    private var commentPosition: Int = 0

    /**
     * Handles the reply screen's notifications. Added or removed replies refetch that single
     * comment to refresh its reply count, a comment like is applied directly by id, and a comment
     * removal refetches the discussion counts and drops the row.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when (intent?.action) {
                ANConstants.BROADCAST_ADD_SUB_COMMENT -> {
                    val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                    singleDiscussionCommentItemCheck(commentId)
                }
                ANConstants.BROADCAST_REMOVE_DISCUSSION_SUB_COMMENT -> {
                    val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                    singleDiscussionCommentItemCheck(commentId)
                }
                ANConstants.BROADCAST_LIKE_COMMENT -> {
                    val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                    // A missing extra counts as an unlike.
                    val isLike = intent?.getBooleanExtra(ANConstants.IS_LIKE, false) ?: false
                    commentAdapter?.updateLikeCount(commentId, isLike)
                }
                // Refreshes the discussion counts from the server and removes the row saved in
                // commentPosition.
                ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT_FROM_SUB -> {
                    val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                    val userId = intent?.getStringExtra(ANConstants.USER_ID)
                    singleDiscussionItem(discussionData?.discussionId)
                    commentAdapter?.removeItemPosition(commentPosition)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_discussion_details, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast accepts null, so a missing argument leaves discussionData null here instead
            // of throwing.
            discussionData = it.getSerializable(ANConstants.DISCUSSION_DATA) as ANDiscussionData?
        }
    }

    /**
     * Unregisters the one receiver from every action it was registered for. Pairing this with
     * onViewCreated keeps the handlers, which touch views, active only while the view exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    /**
     * Order matters: initViews sets the layout manager that the scroll listener reads and builds
     * the media pager, setUpViews fills the header, and only then is the first page requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same receiver is registered once per action, each time with its own filter.
        LocalBroadcastManager.getInstance(activityContext)
            .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_ADD_SUB_COMMENT))
        LocalBroadcastManager.getInstance(activityContext)
            .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_LIKE_COMMENT))
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(
            broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT_FROM_SUB)
        )
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(
            broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_REMOVE_DISCUSSION_SUB_COMMENT)
        )
        initViews()
        setUpViews()
        setOnClickListener()
        getDiscussionComment()

    }

    /**
     * Paging is driven by the outer NestedScrollView because the RecyclerView has nested scrolling
     * disabled and scrolls as part of the page.
     */
    private fun initScroller() {

        nestedScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (v.getChildAt(v.childCount - 1) != null) {
                // The bottom is reached when scrollY covers the last child's height minus the
                // viewport height. For example, content 3000 tall in an 1800 viewport triggers at
                // scrollY 1200 or more. The scrollY > oldScrollY check limits this to downward
                // scrolls.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && scrollY > oldScrollY) {

                    val visibleItemCount = linearLayoutManager!!.childCount
                    val firstVisibleItemPosition = linearLayoutManager!!.findFirstVisibleItemPosition()

                    if (!loading) {
                        // When the list is fully laid out inside the scroll view, all rows count
                        // as visible, so this part usually holds at the bottom. The total check is
                        // what stops requests once every server comment is loaded.
                        if ((visibleItemCount + firstVisibleItemPosition) >= linearLayoutManager!!.itemCount
                            && totalItemCount > totalItemSize
                        ) {

                            loading = true
                            getDiscussionComment()
                        }
                    }
                }
            }
        })
    }

    private fun initViews() {
        // With nested scrolling off, the list moves with nestedScroll, which is why initScroller
        // watches that view instead of the list.
        ViewCompat.setNestedScrollingEnabled(discussionCommentList, false)

        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        discussionCommentList.layoutManager = linearLayoutManager
        initScroller()
        setMedias()
        ANFireBaseAnalytics.trackScreen(activityContext, "discussion_details")


    }

    private fun setOnClickListener() {
        favorites.setOnClickListener(this)
        commentSend.setOnClickListener(this)
        shareContainer.setOnClickListener(this)
        favorites_count.setOnClickListener(this)

    }

    /**
     * Creates one ANPostInfoMediaFragment per media item, passing url, type and thumbnail under
     * fixed bundle keys. The fragment list is cleared first so a recreated view does not duplicate
     * pages.
     */
    private fun setMedias() {
        adapter = ANPagerAdapter(childFragmentManager)
        ANUtils.setImageSize(activityContext, pager_layout, ANUtils.getDimen(activityContext, R.dimen.padding_small))
        image_pager.adapter = adapter
        indicator.setViewPager(image_pager)
        adapter!!.fragments.clear()
        discussionData?.medias?.forEach {
            val bundle = Bundle()
            bundle.putString("MEDIA_TYPE_URL", it.url)
            bundle.putString("MEDIA_TYPE", it.mediaType)
            bundle.putString("MEDIA_THUMP_IMG", it.image)
            val fragment = ANPostInfoMediaFragment()
            fragment.arguments = bundle
            adapter!!.fragments.add(fragment)
            adapter!!.notifyDataSetChanged()
        }
        // A count of 0 or 1 hides the indicator but keeps its space as INVISIBLE; 2 or more pages
        // show it.
        if (adapter?.count ?: 0 <= 1) {
            indicator.visibility = View.INVISIBLE
        } else {
            indicator.visibility = View.VISIBLE
        }
    }

    private fun setUpViews() {
        // Redraws the header from discussionData, and runs again after likes, reverts and new
        // comments. The view check covers calls from network callbacks that land after the view is
        // gone.
        if (view == null) return
        discussionData?.let { discussion ->
            ANUtils.setImageSize(activityContext, discussionImageGrid, ANUtils.getDimen(activityContext, R.dimen.padding_small))
            discussionImageGrid.loadImage(discussion.mainImage)
            ANUtils.setValueToView(info_text_title, discussion.title)
            ANUtils.setValueToView(info_text_description, discussion.description)

            // The !! means discussionTime must be set. isSame is true when dateStr returns
            // something other than the raw string; in that case the raw time is parsed and shown
            // as dd-MMM-yyyy hh:mm a. Otherwise the dateStr result is shown as is.
            val postDate = discussion.discussionTime!!.dateStr()
            val isSame = discussion.discussionTime != postDate

            if (isSame) {
                ANUtils.setValueToView(post_time, discussion.discussionTime?.toDate()?.formatTo("dd-MMM-yyyy hh:mm a"))
            } else {
                ANUtils.setValueToView(post_time, postDate)
            }

            ANUtils.setValueToView(comments_count, discussion.commentCount.toString())
            ANUtils.setValueToView(favorites_count, discussion.likeCount.toString())
            if (discussion.isLiked) {
                favorites.setImageResource(R.drawable.heart_red_comment)
            } else {
                favorites.setImageResource(R.drawable.heart_gray_comment)
            }
            if (discussion.isCommented) {
                comments.setImageResource(R.drawable.comment_reply_red)
            } else {
                comments.setImageResource(R.drawable.comment_reply_gray)
            }
            // Hashtag chips are rebuilt from scratch on each call. A null list hides the row,
            // while an empty list shows an empty row.
            discussion.hashtags?.let { itemHashTags ->
                hashTagsLayout.removeAllViews()
                hashTagsLayoutHorizontalScroll.visibility = View.VISIBLE
                itemHashTags.forEach { hashTag ->
                    val view = (context as Activity).layoutInflater.inflate(R.layout.hash_tag_item, null)
                    hashTag.name?.let {
                        view.hashTagName.text = it
                    }

                    hashTagsLayout.addView(view)
                }
            } ?: run {
                hashTagsLayoutHorizontalScroll.visibility = View.GONE
            }

            // A non-null source URL shows the row, and taps are ignored when the URL is an empty
            // string.
            discussion.source_url?.let { url ->
                sourceUrlLayout.visibility = View.VISIBLE
                sourceUrl.text = url
                sourceUrlLayout?.setOnClickListener {
                    if (url != "") {
                        sourceUrlWebLink(url)
                    }
                }
            } ?: run {
                sourceUrlLayout.visibility = View.GONE
            }
        }

    }

    /**
     * Dispatches by comparing the clicked view with the synthetic view properties.
     */
    override fun onClick(v: View?) {
        when (v) {
            favorites -> {
                // A like only goes one way from here; tapping when already liked does nothing. The
                // icon and count change before the request and are set back if it fails.
                if (!discussionData!!.isLiked) {
                    discussionData!!.isLiked = true
                    favorites.setImageResource(R.drawable.heart_red_comment)
                    discussionData!!.likeCount += 1
                    ANUtils.setValueToView(favorites_count, discussionData!!.likeCount.toString())
                    likeDiscussion()
                }
            }
            commentSend -> {
                sendComment()
            }
            shareContainer -> {
                shareLink()
            }
            // Tapping the like count opens the list of users who liked the discussion.
            favorites_count -> {
                showLikesList()
            }
        }
    }

    /**
     * Opens ANContainerActivity with FRAGMENT_ID 21 and the whole discussion. The same pattern
     * with other ids opens the replies screen and the comment likes list.
     */
    private fun showLikesList() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", "")
        intent.putExtra("FRAGMENT_ID", 21)
        intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        startActivity(intent)
    }

    /**
     * Does nothing when the discussion has no share link.
     */
    private fun shareLink() {
        discussionData?.shareLink?.let { shareLink ->
            activityContext.shareData(shareLink)
        }
    }

    /**
     * When the comment box yields null, the method returns without sending a request. On success
     * the box is cleared and the returned comment goes through addNewComment. requestDidStart and
     * requestDidFinish bracket the call on both outcomes.
     */
    private fun sendComment() {
        if (ANUtils.getValueFromView(commentBox) == null) {
            return
        }
        val request = ANDiscussionRequest()
        request.discussionId = discussionData!!.discussionId
        request.comment = ANUtils.getValueFromView(commentBox)

        requestDidStart()
        ANRetrofitClient.create(activityContext).addDiscussionComment(request).enqueue(object :
            Callback<ANAddCommentResponse> {
            override fun onFailure(call: Call<ANAddCommentResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANAddCommentResponse>,
                response: Response<ANAddCommentResponse>
            ) {
                requestDidFinish()
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // Guarded because the response can arrive after the view is destroyed.
                            if (view != null) ANUtils.setValueToView(commentBox, "")
                            responseBody.data?.let { comment ->
                                addNewComment(comment)
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })

    }

    /**
     * Sends the like that onClick has already shown. On success, setUpViews redraws from the local
     * data and two broadcasts go out: the updated discussion for other screens, and a point
     * refresh. A null body, a failure or an error code calls revertLike, while the session-out
     * code logs out without reverting.
     */
    private fun likeDiscussion() {
        val request = ANDiscussionRequest()
        request.discussionId = discussionData!!.discussionId
        ANRetrofitClient.create(activityContext).addDiscussionLike(request).enqueue(object :
            Callback<ANLikeResponse> {
            override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                revertLike()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANLikeResponse>,
                response: Response<ANLikeResponse>
            ) {
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            responseBody.data?.let {
                                setUpViews()
                                var intent = Intent(ANConstants.BROADCAST_DISCUSSION_UPDATE)
                                intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
                                intent = Intent(ANConstants.BROADCAST_REFRESH_POINT)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            revertLike()
                            showToast(responseBody.message)
                        }
                    }
                } else {
                    revertLike()
                }
            }
        })

    }

    /**
     * Undoes the +1 and the red heart set in onClick, for example taking likeCount from 6 back to
     * 5, then redraws the header.
     */
    private fun revertLike() {
        discussionData!!.isLiked = false
        discussionData!!.likeCount -= 1
        setUpViews()
    }

    /**
     * Fetches page pageNumber. The loading flag is cleared on every outcome so scrolling can try
     * again. On success, totalItemCount comes from the page info, which must be present because of
     * the !!.
     */
    private fun getDiscussionComment() {
        val request = ANDiscussionRequest()
        request.discussionId = discussionData!!.discussionId
        request.page = pageNumber
        requestDidStart()
        ANRetrofitClient.create(activityContext).getDiscussionComment(request).enqueue(object : Callback<ANCommentResponse> {
            override fun onFailure(call: Call<ANCommentResponse>, t: Throwable) {
                requestDidFinish()
                loading = false
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANCommentResponse>,
                response: Response<ANCommentResponse>
            ) {
                requestDidFinish()
                loading = false
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // This return only leaves the callback, so a response for a destroyed
                            // view leaves totalItemCount and pageNumber unchanged.
                            if (view == null) return
                            totalItemCount = responseBody.page!!.totalCount!!
                            responseBody.data?.comments?.let { comments ->
                                setDiscussionComments(comments)
                                pageNumber++
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })

    }

    /**
     * Appends the comment locally, then bumps the count and marks the discussion commented before
     * broadcasting, so listeners get the new values; setUpViews then shows them. If no page has
     * loaded yet, commentAdapter is null and only the counts change.
     */
    private fun addNewComment(comment: ANComment) {
        commentAdapter?.addComment(comment)
        discussionData!!.commentCount += 1
        discussionData!!.isCommented = true
        var intent = Intent(ANConstants.BROADCAST_DISCUSSION_UPDATE)
        intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
        setUpViews()
    }

    /**
     * Appends a page, or on the first page creates the adapter, attaches it and registers this
     * fragment for row callbacks. The comments section is made visible on the first page with a
     * non-null list, even an empty one.
     */
    private fun setDiscussionComments(comments: List<ANComment>) {
        totalItemSize += comments.size
        if (commentAdapter != null) {
            commentAdapter?.addData(comments as ArrayList<ANComment>)
        } else {
            commentAdapter = ANPostCommentAdapter(activityContext, comments as ArrayList<ANComment>)
            discussionCommentList.adapter = commentAdapter
            commentAdapter!!.setCommentClick(this)
        }
        discussionLayout.visibility = View.VISIBLE
    }

    override fun clickComment(comment: ANComment) {

    }

    /**
     * Passes the comment author's id to the base-class blockReport; userId must be non-null.
     */
    override fun blockReport(comment: ANComment) {
        blockReport(comment.userId!!)
    }

    /**
     * Only sends the request. The row's like state is not changed here, and success needs no
     * further work.
     */
    override fun likeComment(comment: ANComment) {
        val request = ANCommentRequest()
        request.commentId = comment.id
        ANRetrofitClient.create(activityContext).likeDiscussionComment(request).enqueue(object :
            Callback<ANLikeResponse> {
            override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANLikeResponse>,
                response: Response<ANLikeResponse>
            ) {
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // nothing to refresh on success
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Saves the comment and its row so the reply broadcasts can update them. It then opens the
     * replies screen with FRAGMENT_ID 13, flagged as coming from a discussion.
     */
    override fun replyComment(comment: ANComment, position: Int) {
        this.comment = comment
        commentPosition = position
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.replies))
        intent.putExtra("FRAGMENT_ID", 13)
        intent.putExtra(ANConstants.IS_FROM_DISCUSSION, true)
        intent.putExtra(ANConstants.COMMENT_DATA, comment)
        startActivity(intent)
    }

    /**
     * Refetches one comment by the id from the broadcast. It copies the reply count and replied
     * flag into the comment saved by replyComment, then redraws row commentPosition.
     */
    private fun singleDiscussionCommentItemCheck(commentId: String?) {
        val request = ANCommentRequest()
        request.commentId = commentId
        ANRetrofitClient.create(activityContext).singleDiscussionCommentItem(request).enqueue(object :
            Callback<ANSingleCommentItemResponse> {
            override fun onFailure(call: Call<ANSingleCommentItemResponse>, t: Throwable) {
                showToast(t.localizedMessage)

            }

            override fun onResponse(
                call: Call<ANSingleCommentItemResponse>,
                response: Response<ANSingleCommentItemResponse>
            ) {
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            responseBody.data?.comments?.let { itemComment ->
                                comment?.commentCount = itemComment.commentCount
                                comment?.isReplied = itemComment.isReplied
                                commentAdapter?.notifyItemChanged(commentPosition)
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Removes every row whose author is userId, through the adapter.
     */
    fun removeBlockedUserComment(userId: String) {
        commentAdapter?.removeItem(userId)
    }

    /**
     * Taps on an admin user's picture are ignored; for other users, userId must be set.
     */
    override fun userImageClick(comment: ANComment) {
        if (!comment.isAdminUser)
            userProfile(comment.userId!!)
    }

    /**
     * Opens the comment's likes list through ANContainerActivity with FRAGMENT_ID 23.
     */
    override fun clickLikesCount(comment: ANComment) {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", "")
        intent.putExtra("FRAGMENT_ID", 23)
        intent.putExtra(ANConstants.COMMENT_DATA, comment)
        startActivity(intent)
    }

    /**
     * Builds an ANUserData holding only the id and adds the profile fragment on top in
     * R.id.container. The fragment is added with a back stack entry, so Back returns to this
     * screen.
     */
    private fun userProfile(userId: String) {
        userData = ANUserData()
        userData!!.id = userId
        val fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable(
            "USER_DATA",
            userData
        )
        bundle.putSerializable(
            ANConstants.BROADCAST_DATA,
            ANConstants.BROADCAST_USER_LIST_INTENT
        )
        fragment.arguments = bundle
        activityContext.supportFragmentManager.beginTransaction().add(R.id.container, fragment,
            "showUsersProfile").addToBackStack("showUsersProfile")
            .commit()
    }

    override fun clickDeleteComment(comment: ANComment, position: Int) {
        showConfirmationDialog(comment, position)
    }

    /**
     * Reuses the reward confirmation layout with a delete icon and delete texts. The dialog cannot
     * be dismissed with Back or outside taps: only Yes or No close it, and Yes starts the delete.
     */
    private fun showConfirmationDialog(comment: ANComment, position: Int) {

        var dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val windowManager: WindowManager = activityContext.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display = windowManager.defaultDisplay
        val point = Point()
        defaultDisplay.getSize(point)
        val x: Int = point.x
        val y: Int = point.y
        // Sizes the window to the display size minus 20 by 80 pixels; for example, a 1080 by 1920
        // display gives 1060 by 1840.
        val width = x - 20
        val height = y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams
        dialog.findViewById<ImageView>(R.id.main_image).setImageResource(R.drawable.dialog_comment_delete_icon)
        dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.delete_confirm_message)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no).text = resources.getString(R.string.cancel)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes).text = resources.getString(R.string.yes)
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
            discussionCommentDelete(comment.id, position)
        }

        dialog.findViewById<View>(R.id.no).setOnClickListener {
            dialog.dismiss()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Deletes the comment on the server. Only on success is the discussion state refreshed and the
     * row at position removed; failures leave the list unchanged.
     */
    private fun discussionCommentDelete(commentId: String?, position: Int) {
        val request = ANCommentRequest()
        request.commentId = commentId
        ANRetrofitClient.create(activityContext).discussionCommentDelete(request).enqueue(object :
            Callback<ANBaseResponse> {
            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            singleDiscussionItem(discussionData!!.discussionId)
                            // After a successful delete, counts are refreshed and the deleted row
                            // is removed.
                            commentAdapter?.removeItemPosition(position)
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Refetches the discussion to sync counts after a comment removal. If the view exists, it
     * redraws the counts and icons. In every success case it copies commentCount and isCommented
     * into discussionData, leaving the like state as it was locally. It then broadcasts
     * BROADCAST_REMOVE_DISCUSSION_COMMENT with the whole discussion under the DISCUSSION_ID key.
     */
    private fun singleDiscussionItem(discussionId: String?) {
        val request = ANDiscussionRequest()
        request.discussionId = discussionId
        requestDidStart()
        ANRetrofitClient.create(activityContext).singleDiscussionItem(request).enqueue(object : Callback<ANDiscussionItemResponse> {
            override fun onFailure(call: Call<ANDiscussionItemResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANDiscussionItemResponse>,
                response: Response<ANDiscussionItemResponse>
            ) {
                requestDidFinish()
                val responseBody = response.body()
                if (responseBody != null) {
                    when (responseBody.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            responseBody.data?.discussionData?.let { discussion ->
                                if (view != null) {
                                    ANUtils.setValueToView(comments_count, discussion.commentCount.toString())
                                    ANUtils.setValueToView(favorites_count, discussion.likeCount.toString())
                                    if (discussion.isLiked) {
                                        favorites.setImageResource(R.drawable.heart_red_comment)
                                    } else {
                                        favorites.setImageResource(R.drawable.heart_gray_comment)
                                    }
                                    if (discussion.isCommented) {
                                        comments.setImageResource(R.drawable.comment_reply_red)
                                    } else {
                                        comments.setImageResource(R.drawable.comment_reply_gray)
                                    }
                                }

                                // update discussion data
                                discussionData?.apply { commentCount = discussion.commentCount }
                                discussionData?.apply { isCommented = discussion.isCommented }
                                val intent = Intent(ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT)
                                intent.putExtra(ANConstants.DISCUSSION_ID, discussionData)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseBody.message)
                        }
                    }
                }
            }
        })
    }

    fun sourceUrlWebLink(shareUrl: String) {
        var url = shareUrl
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url
        val openUrlIntent = Intent(Intent.ACTION_VIEW)
        openUrlIntent.data = Uri.parse(url)
        activityContext.startActivity(openUrlIntent)
    }

    /**
     * RecyclerView scroll listener for paging a list that scrolls by itself. It calls
     * loadMoreItems on each scroll callback while the last row is visible, so subclasses must
     * ignore repeated calls themselves.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = this.layoutManager.childCount
            val totalItemCount = this.layoutManager.itemCount
            val firstVisibleItemPosition = this.layoutManager.findFirstVisibleItemPosition()

            // For example, 4 visible rows starting at position 6 in a list of 10 gives 10 >= 10,
            // so more items load. findFirstVisibleItemPosition returns -1
            // (RecyclerView.NO_POSITION) when nothing is shown, which the second check excludes.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

}
