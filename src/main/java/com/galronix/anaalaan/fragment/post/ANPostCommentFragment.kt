/*
 * Shows one post's comments in a pull-to-refresh list, loads them page by page from the server,
 * and lets the user add, delete, like and open replies for them. onCreate reads the post id and
 * registers one local broadcast receiver, and onViewCreated wires the list, its scroll listener
 * and the send button. pageNumber, totalItemCount, totalItemSize and loading are shared by
 * getComments, setCommentData, the scroll listener and onRefresh to decide when the next page is
 * requested. Reply screens report changes through local broadcasts, which refresh one comment's
 * counts or update rows in the adapter. This fragment in turn broadcasts when it adds or removes a
 * comment, so other screens can adjust the post's count.
 */
package com.galronix.anaalaan.fragment.post

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.post.ANPostCommentAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANCommentRequest
import com.galronix.anaalaan.api.request.ANPostRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.posts.ANAddCommentResponse
import com.galronix.anaalaan.api.response.posts.ANCommentResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.api.response.posts.ANSingleCommentItemResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils

import kotlinx.android.synthetic.main.dialog_reward_confirmation.*
import kotlinx.android.synthetic.main.fragment_posts_details_coment.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANPostCommentFragment : ANBaseFragment(), View.OnClickListener, ANPostCommentAdapter.OnClickCommentItem
    , SwipeRefreshLayout.OnRefreshListener {

    // Stays null when the arguments lack POST_ID, and is then sent as null in every request and
    // broadcast.
    private var postId: String? = null
    // The comment last opened through clickComment or replyComment; singlePostCommentItemCheck
    // writes refreshed counts into this same object, so it must be the instance the adapter is
    // showing.
    var comment: ANComment? = null
    var userData: ANUserData? = null
    // Next page to request: starts at 1, goes up after each successful response that has a
    // comments list (even an empty one), and is reset to 1 by onRefresh; noDataList reads it to
    // show the empty view only for the first page.
    private var pageNumber = 1
    // Set only by replyComment; clickComment leaves it unchanged, so a later notifyItemChanged
    // redraws whichever row replyComment last stored.
    private var commentPosition = 0
    // Set when a load starts and never cleared here.
    var isLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_posts_details_coment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id is taken only when present; otherwise postId keeps its null default.
        if (arguments != null) {
            arguments?.getString(ANConstants.POST_ID)?.let {
                this.postId = it
            }
        }

        // The receiver is tied to onCreate and onDestroy rather than to the view, so broadcasts
        // are handled even while the view does not exist.
        initBroadCastIntent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before setOnClickListener and before any scrolling, because
        // initScroller reads linearLayoutManager.
        initViews()
        setOnClickListener()
    }

    private fun initBroadCastIntent() {
        // The same receiver is registered under four filters; the single unregisterReceiver call
        // in onDestroy removes all four registrations.
        LocalBroadcastManager.getInstance(activityContext!!).registerReceiver(broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_ADD_SUB_COMMENT)
        )
        LocalBroadcastManager.getInstance(activityContext!!).registerReceiver(broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_LIKE_COMMENT)
        )
        LocalBroadcastManager.getInstance(activityContext!!).registerReceiver(broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_REMOVE_COMMENT_FROM_SUB)
        )
        LocalBroadcastManager.getInstance(activityContext!!).registerReceiver(broadCastReceiver,
            IntentFilter(ANConstants.BROADCAST_REMOVE_SUB_COMMENT)
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(activityContext!!).unregisterReceiver(broadCastReceiver)
    }

    private fun initViews() {
        requireView().postCommentListPullRefresh.setOnRefreshListener(this)
        // Kept in a field because the pagination listener created in initScroller reads child and
        // item counts from this manager.
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        requireView().postCommentList.layoutManager = linearLayoutManager

        // Passing one colour four times makes the refresh spinner use a single colour.
        requireView().postCommentListPullRefresh.setColorSchemeResources(
            R.color.theme_color
            , R.color.theme_color
            , R.color.theme_color
            , R.color.theme_color
        )

        // Must follow the layoutManager assignment, since the listener is built with
        // linearLayoutManager!!.
        initScroller()

        ANFireBaseAnalytics.trackScreen(activityContext!!, "feed_detail_messages")
    }

    private fun setOnClickListener() {
        requireView().commentSend.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == requireView().commentSend) {
            postComment()
        }
    }

    // Requests page pageNumber for postId; needProgress decides whether the blocking progress
    // indicator is shown. Both callbacks clear loading and the refresh spinner, so a failed load
    // can be retried by scrolling or pulling again.
    fun getComments(needProgress: Boolean) {
        isLoaded = true
        val request = ANPostRequest()
        request.page = pageNumber
        request.postId = postId

        if (needProgress) {
            requestDidStart()
        }
        ANRetrofitClient.create(activityContext!!).getPostComments(request)
            .enqueue(object : Callback<ANCommentResponse> {
                override fun onFailure(call: Call<ANCommentResponse>, t: Throwable) {
                    if (needProgress) {
                        requestDidFinish()
                    }
                    loading = false
                    view?.postCommentListPullRefresh?.isRefreshing = false
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANCommentResponse>,
                    response: Response<ANCommentResponse>
                ) {
                    if (needProgress) {
                        requestDidFinish()
                    }
                    loading = false
                    view?.postCommentListPullRefresh?.isRefreshing = false
                    // A null body, for example from an HTTP error, only clears the indicators and
                    // shows nothing.
                    val response = response.body()
                    response?.let {
                        if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                            // Server total used by the scroll listener: with a total of 25 and
                            // pages of 10, totalItemSize is 20 after two pages, so a third is
                            // requested; after it, 25 equals 25 and loading stops.
                            totalItemCount = it.page?.totalCount!!
                            it.data?.let { data ->
                                data.comments?.let { list ->
                                    if (list.isEmpty()) {
                                        // Runs before pageNumber is incremented, so an empty first
                                        // page shows the empty view; the empty list still goes on
                                        // to setCommentData.
                                        noDataList()
                                    }
                                    pageNumber++
                                    setCommentData(list)
                                } ?: kotlin.run {
                                    noDataList()
                                }
                            } ?: kotlin.run {
                                noDataList()
                            }
                        } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            })
    }

    // An empty later page keeps the rows already shown, because the empty view is only revealed
    // while pageNumber is 1.
    fun noDataList() {
        if (pageNumber == 1) {
            view?.no_data_layout?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun postComment() {
        // Null or empty text returns early without a request.
        val comment = ANUtils.getValueFromView(requireView().commentBox)
        comment?.let {
            if (it.isEmpty()) {
                return
            }
            val request = ANPostRequest()
            request.postId = postId
            // The box is read a second time here rather than reusing the checked value.
            request.comment = ANUtils.getValueFromView(requireView().commentBox)
            requestDidStart()
            ANRetrofitClient.create(activityContext!!).addPostComments(request)
                .enqueue(object : Callback<ANAddCommentResponse> {
                    override fun onFailure(call: Call<ANAddCommentResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<ANAddCommentResponse>,
                        response: Response<ANAddCommentResponse>
                    ) {
                        requestDidFinish()
                        val response = response.body()
                        response?.let {
                            if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                                it.data?.let { data ->
                                    ANUtils.setValueToView(requireView().commentBox, "")
                                    addNewComment(data)
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(it.message)
                            }
                        }
                    }
                })
        }
    }

    // Appends to an existing adapter only; if no page has loaded yet, commentAdapter is null and
    // the row is not added, while the empty view is still hidden and the broadcast still sent.
    private fun addNewComment(comment: ANComment) {
        commentAdapter?.let {
            it.addComment(comment)
        }
        requireView().no_data_layout?.let {
            it.visibility = View.GONE
        }
        // Carries the post id so listeners for BROADCAST_ADD_COMMENT can tell which post gained a
        // comment.
        val intent = Intent(ANConstants.BROADCAST_ADD_COMMENT)
        intent.putExtra(ANConstants.POST_ID, postId)
        LocalBroadcastManager.getInstance(activityContext!!).sendBroadcast(intent)
    }

    // Created by the first setCommentData and set to null by onRefresh, so the next loaded page
    // builds and attaches a fresh adapter.
    private var commentAdapter: ANPostCommentAdapter? = null

    // totalItemCount is the server's total; totalItemSize counts rows received since the last
    // refresh; the scroll listener only loads more while the first is larger.
    private var totalItemCount = 0
    private var totalItemSize = 0

    private fun setCommentData(comments: List<ANComment>) {
        // The network callback can arrive after the view is gone; nothing is updated then, and
        // totalItemSize is not counted.
        if (view == null) return
        requireView().postCommentListPullRefresh?.let {
            if (it.isRefreshing) {
                it.isRefreshing = false
            }
        }
        totalItemSize += comments.size
        if (comments.isNotEmpty()) {
            requireView().no_data_layout?.visibility = View.GONE
        }
        // With an adapter, the page is appended; otherwise this is the first page, so the adapter
        // is created, attached and given this fragment as its click handler. Both paths cast the
        // list to ArrayList.
        commentAdapter?.addData(comments as ArrayList<ANComment>) ?: kotlin.run {
            commentAdapter = ANPostCommentAdapter(
                activityContext!!,
                comments as ArrayList<ANComment>
            )
            requireView().postCommentList.adapter = commentAdapter
            commentAdapter!!.setCommentClick(this)
        }
        loading = false
    }

    private var linearLayoutManager: LinearLayoutManager? = null
    // Guards against overlapping page requests while one is in flight; set before getComments and
    // cleared by its callbacks and by setCommentData.
    private var loading = false

    private fun initScroller() {
        requireView().postCommentList?.let {
            it.addOnScrollListener(object :
                PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {
                    // The listener fires on every scroll event at the bottom, so both checks are
                    // needed to avoid repeat requests.
                    if (!loading && totalItemCount > totalItemSize) {
                        loading = true
                        // Scroll-triggered pages show the progress indicator, unlike the
                        // pull-to-refresh load.
                        getComments(true)
                    }
                }

            })
        }
    }

    // Opens the replies screen for this comment, the same target replyComment uses, and remembers
    // the comment so later count updates land on it.
    override fun clickComment(comment: ANComment) {
        this.comment = comment
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(
            "FRAGMENT_NAME",
            resources.getString(R.string.replies)
        )
        intent.putExtra("FRAGMENT_ID", 13)
        intent.putExtra(ANConstants.COMMENT_DATA, comment)
        startActivity(intent)
    }


    // Deletion happens only after the user confirms in the dialog.
    override fun clickDeleteComment(comment: ANComment, position: Int) {
        showConfirmationDialog(comment, position)
    }

    private fun showConfirmationDialog(comment: ANComment, position: Int) {

        // A custom dialog built from the reward confirmation layout, with its texts replaced for
        // deletion.
        val dialog = Dialog(activityContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)


        // Not cancellable, so only the yes or no buttons close it.
        dialog.setCancelable(false)

        val wm = activityContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // The window takes the display size minus fixed margins: a 1080 by 1920 display gives a
        // 1060 by 1840 dialog.
        var width = size.x
        var height = size.y

        width -= 20
        height -= 80

        val lp = WindowManager.LayoutParams()
        val window = dialog.window

        // Copies the current attributes so only width and height change.
        lp.copyFrom(window?.attributes)
        lp.width = width
        lp.height = height
        dialog.window?.attributes = lp

        dialog.main_image.setImageResource(R.drawable.dialog_comment_delete_icon)

        dialog.findViewById<TextView>(R.id.message).text = resources.getString(R.string.delete_confirm_message)
        dialog.no.text = resources.getString(R.string.cancel)
        dialog.yes.text = resources.getString(R.string.yes)

        dialog.yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismissed before the request starts; the request runs without a progress
                // indicator.
                dialog.dismiss()
                postCommentDelete(comment, position)
            }
        })

        dialog.no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        if (!dialog.isShowing) {
            dialog.show()
        }

    }

    // Sends the delete for the comment id; the row and the empty view change only after the server
    // reports success.
    private fun postCommentDelete(comment: ANComment, position: Int) {
        val request = ANCommentRequest()
        request.commentId = comment.id
        ANRetrofitClient.create(activityContext!!).postCommentDelete(request)
            .enqueue(object : Callback<ANBaseResponse> {
                override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANBaseResponse>,
                    response: Response<ANBaseResponse>
                ) {
                    val response = response.body()
                    response?.let {
                        if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                            commentAdapter?.let {
                                // The row is looked up again by id when the response arrives.
                                val index = it.comments.indexOfFirst { c -> c.id == comment.id }
                                if (index >= 0) {
                                    it.removeItemPosition(index)
                                }
                                // Deleting the last row brings back the empty view.
                                if (it.comments.isEmpty()) {
                                    requireView().no_data_layout?.let {
                                        it.visibility = View.VISIBLE
                                    }
                                }
                                // Tells other screens that the post lost a comment.
                                val intent = Intent(ANConstants.BROADCAST_REMOVE_COMMENT)
                                intent.putExtra(ANConstants.POST_ID, postId)
                                LocalBroadcastManager.getInstance(activityContext!!)
                                    .sendBroadcast(intent)
                            }

                        } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            })
    }


    // Sends the like for the comment id; a failure shows only a toast and nothing in the list is
    // changed or rolled back here.
    override fun likeComment(comment: ANComment) {

        val request = ANCommentRequest()
        request.commentId = comment.id

        ANRetrofitClient.create(activityContext!!).likeComment(request)
            .enqueue(object : Callback<ANLikeResponse> {
                override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANLikeResponse>,
                    response: Response<ANLikeResponse>
                ) {
                    val response = response.body()
                    response?.let {
                        if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                            // Nothing else to update on success
                        } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            })

    }

    // Also stores the row position so singlePostCommentItemCheck can redraw this row after the
    // replies screen reports a change.
    override fun replyComment(comment: ANComment, position: Int) {
        this.comment = comment
        this.commentPosition = position
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(
            "FRAGMENT_NAME",
            resources.getString(R.string.replies)
        )
        // Same screen id as clickComment.
        intent.putExtra("FRAGMENT_ID", 13)
        intent.putExtra(ANConstants.COMMENT_DATA, comment)
        startActivity(intent)
    }

    // Fetches one comment by the broadcast id, then copies its commentCount and isReplied into
    // this.comment and redraws commentPosition. The id only selects what is fetched; the object
    // updated is always the one last opened.
    private fun singlePostCommentItemCheck(commentId: String?) {

        val request = ANCommentRequest()
        request.commentId = commentId

        ANRetrofitClient.create(activityContext!!).singlePostCommentItem(request)
            .enqueue(object : Callback<ANSingleCommentItemResponse> {
                override fun onFailure(call: Call<ANSingleCommentItemResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANSingleCommentItemResponse>,
                    response: Response<ANSingleCommentItemResponse>
                ) {
                    val response = response.body()
                    response?.let {
                        if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                            it.data?.let {
                                it.comments?.let {
                                    comment?.commentCount = it.commentCount
                                    comment?.isReplied = it.isReplied
                                    commentAdapter?.let { commentAdapter ->
                                        commentAdapter.notifyItemChanged(commentPosition)
                                    }
                                }
                            }
                        } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(it.message)
                        }
                    }
                }
            })
    }

    // Passes the author's user id to the other blockReport overload; a null userId throws here.
    override fun blockReport(comment: ANComment) {
        blockReport(comment.userId!!)
    }

    // Opens the profile only for authors who are neither admins nor the current user, comparing
    // ids without regard to case.
    override fun userImageClick(comment: ANComment) {
        if (!comment.isAdminUser && !ANPreference.getUserId(activityContext!!)
                .equals(comment.userId, true)
        ) {
            userProfile(comment)
        }
    }

    // Opens screen 22 with an empty name and the comment, for its list of likes.
    override fun clickLikesCount(comment: ANComment) {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", "")
        intent.putExtra("FRAGMENT_ID", 22)
        intent.putExtra(ANConstants.COMMENT_DATA, comment)
        startActivity(intent)
    }

    // Builds a minimal ANUserData from the comment's author fields and adds the profile fragment
    // over R.id.container with a back stack entry, so Back returns to this list.
    private fun userProfile(comment: ANComment) {
        userData = ANUserData()
        userData!!.id = comment.userId
        userData!!.username = comment.username
        userData!!.nickName = comment.nickName
        userData!!.profileImage = comment.profileImage
        val fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(
            ANConstants.BROADCAST_DATA,
            ANConstants.BROADCAST_USER_LIST_INTENT
        )
        fragment.arguments = bundle
        val fragmentTransaction =
            activityContext!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, fragment, "showUsersProfile")
            .addToBackStack("showUsersProfile").commit()
    }

    // One receiver for the four registered actions; any other action is ignored.
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            var action = intent?.action
            // Adding or removing a reply both re-fetch the parent comment's counts from the
            // server.
            if (action == ANConstants.BROADCAST_ADD_SUB_COMMENT) {
                val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                singlePostCommentItemCheck(commentId)
            } else if (action == ANConstants.BROADCAST_REMOVE_SUB_COMMENT) {
                val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                singlePostCommentItemCheck(commentId)
            } else if (action == ANConstants.BROADCAST_LIKE_COMMENT) {
                val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                // A missing IS_LIKE extra counts as an unlike.
                val is_like = intent!!.getBooleanExtra(ANConstants.IS_LIKE, false)
                commentAdapter?.updateLikeCount(commentId, is_like)
            } else if (action == ANConstants.BROADCAST_REMOVE_COMMENT_FROM_SUB) {
                val commentId = intent?.getStringExtra(ANConstants.COMMENT_ID)
                val user_id = intent?.getStringExtra(ANConstants.USER_ID)
                commentAdapter?.let {
                    // Removes the matching row, then rebroadcasts BROADCAST_REMOVE_COMMENT so the
                    // post's count drops; the empty view is not shown here even if no rows remain.
                    it.removeItemCommentPosition(commentId, user_id)
                    val intent = Intent(ANConstants.BROADCAST_REMOVE_COMMENT)
                    intent.putExtra(ANConstants.POST_ID, postId)
                    LocalBroadcastManager.getInstance(activityContext!!).sendBroadcast(intent)
                }
            }
        }

    }

    @SuppressLint("WrongConstant")

    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        /**
         * Calls loadMoreItems whenever the last item is on screen: with 6 visible rows starting at
         * 14 and 20 items, 6 + 14 >= 20 fires. An empty list gives a first position of -1, which
         * is excluded.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

    // Clears the counters and drops the adapter so the first page replaces the list instead of
    // appending; the swipe spinner stands in for the progress indicator.
    override fun onRefresh() {
        totalItemSize = 0
        commentAdapter = null
        pageNumber = 1
        getComments(false)
    }

    // Removes the rows matched by the blocked user's id and shows the empty view if none remain;
    // does nothing before the first page has loaded.
    fun removeBlockedUserComment(userId: String) {
        commentAdapter?.let {
            it.removeItem(userId)
            if (it.comments.isEmpty()) {
                requireView().no_data_layout?.let {
                    it.visibility = View.VISIBLE
                }
            }
        }
    }
}
