/*
 * Shows one comment together with its replies, and lets the user reply to it, like it, delete it
 * or block/report its author, for either a post or a discussion. The isFromDiscussion flag, read
 * from the arguments in onCreate, picks which endpoint each action calls. onViewCreated sets up
 * the list and fetches the first page, whose response fills both the header (initData) and the
 * reply list (initSubCommentData). Later pages are fetched by the scroll listener, guarded by
 * isLoading and by comparing the server total with allCommentList. Successful changes are
 * announced through LocalBroadcastManager, tagged with the parent commentId, so that other screens
 * can update their own copies.
 */
package com.galronix.anaalaan.fragment.post

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.post.ANCommentReplyAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANCommentRequest
import com.galronix.anaalaan.api.request.ANDeleteReplyRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.posts.ANAddCommentResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.api.response.posts.ANSingleCommentItemResponse
import com.galronix.anaalaan.api.response.posts.ANSubCommentResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_comment_reply.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANCommentRepliesFragment : ANBaseFragment(), View.OnClickListener, ANCommentReplyAdapter.ClickSubComment {

    /**
     * The parent comment shown in the header, deserialized from the arguments. The fetch, reply
     * and like methods dereference it, so it must be set before the view is created.
     */
    private var comment: ANComment? = null
    private var commentReplyAdapter: ANCommentReplyAdapter? = null
    /**
     * Decides, for every request, whether the discussion endpoints or the post endpoints are
     * called. It defaults to false when the argument is missing.
     */
    private var isFromDiscussion: Boolean = false
    /**
     * A copy of the parent comment's id that goes into every broadcast and into the single-item
     * refresh requests.
     */
    private var commentId: String? = null
    /**
     * The next page to request. It starts at 1 and is raised only after a successful response that
     * carries data, so a failed page is asked for again on the next scroll.
     */
    private var pageNumber = 1
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set true by the scroll listener before it loads a page and cleared by either fetch callback.
     * While it is true, onScrolled does not start another load.
     */
    private var isLoading = false
    private var isLastPage = false
    /**
     * The server's total number of replies, taken from the page info of each successful fetch. It
     * is compared with allCommentList.size to decide whether more pages exist.
     */
    private var totalItemCount: Int = 0
    /**
     * Collects every fetched reply across pages. Only its size is read, as the count of replies
     * already loaded.
     */
    private var allCommentList: ArrayList<ANComment> = ArrayList()
    /**
     * Public flag set true once a reply has been posted successfully. It is never reset here.
     */
    var isCommented: Boolean = false

    /**
     * Inflates the layout without attaching it. The synthetic view properties used below resolve
     * against this root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { return inflater.inflate(R.layout.fragment_comment_reply, container, false) }

    // sets the header
    fun setHeader() {
        // Both views are looked up in the hosting activity, not in this fragment's layout. The
        // header is shown and the dotted menu hidden.
        val headerContainer = activityContext.findViewById<View>(R.id.header_container)
        headerContainer.visibility = View.VISIBLE
        val doteedMenu = activityContext.findViewById<View>(R.id.doted_menu)
        doteedMenu.visibility = View.GONE
        (activityContext as ANContainerActivity).setHeaderName(activityContext.resources.getString(R.string.replies))


    }

    /**
     * Runs before onViewCreated, so comment and isFromDiscussion are ready when the first fetch
     * starts. The serialized value is cast to ANComment, so the caller must put an ANComment under
     * COMMENT_DATA.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //getting the data from the bundle
        arguments?.let { bundle ->
            comment = bundle.getSerializable(ANConstants.COMMENT_DATA)?.let { it as ANComment }
            commentId = comment?.id
            isFromDiscussion = bundle.getBoolean(ANConstants.IS_FROM_DISCUSSION,false)
        }
    }

    // called when the view is created
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: initViews creates the layout manager that initScroller dereferences,
        // and the first page can only be bound once the RecyclerView has its layout manager.
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setOnClickListener()
        if (isFromDiscussion) {
            getDiscussionSubComments()
        } else {
            getSubComments()
        }
    }

    // sets the click listener for the UI elements
    private fun setOnClickListener() {
        // Only these five views are wired to this listener. onClick dispatches by comparing the
        // clicked view with each of them.
        commentSend.setOnClickListener(this)
        blockReport.setOnClickListener(this)
        delete_comment.setOnClickListener(this)
        like_icon.setOnClickListener(this)
        like_count?.setOnClickListener(this)
    }

    // called when any view is clicked
    override fun onClick(v: View?) {
        // The when uses equality against the synthetic view references, so each branch fires only
        // for that exact view instance.
        when (v) {
            commentSend -> {
                if (isFromDiscussion) {
                    postDiscussionComment()
                } else {
                    postComment()
                }
            }
            blockReport -> {
                // Passes the whole comment to the ClickSubComment override below, which forwards
                // its author's userId.
                comment?.let { blockReport(it) }
            }
            delete_comment -> {
                comment?.let { deleteComment(it) }
            }
            commentLike -> {
               // The like is applied to the UI optimistically before the request. A comment that
               // is already liked is left unchanged, because this screen has no unlike action.
               comment?.let {
                   if (!it.isLiked){
                       it.isLiked = true
                       like_icon.setImageResource(R.drawable.heart_red_comment)
                       it.likeCount = it.likeCount?.plus(1)
                       ANUtils.setValueToView(like_count, it.likeCount.toString())
                       likeComment(it)
                   }
               }
            }
            // The header heart is the main like trigger. For example, with 4 likes the icon turns
            // red and the count shows 5 at once. If the request then fails, revertLike brings it
            // back to 4.
            like_icon -> {
                comment?.let {
                    if (!it.isLiked){
                        it.isLiked = true
                        like_icon.setImageResource(R.drawable.heart_red_comment)
                        it.likeCount = it.likeCount?.plus(1)
                        ANUtils.setValueToView(like_count, it.likeCount.toString())
                        likeComment(it)
                    }
                }
            }
            // Tapping the like count opens another container screen with the same comment. The
            // only difference between the two branches is the FRAGMENT_ID value, 23 for
            // discussions and 22 for posts.
            like_count -> {
                if(isFromDiscussion){
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra("FRAGMENT_NAME", "")
                    intent.putExtra("FRAGMENT_ID", 23)
                    intent.putExtra(ANConstants.COMMENT_DATA, comment as Serializable?)
                    startActivity(intent)
                }else{
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra("FRAGMENT_NAME", "")
                    intent.putExtra("FRAGMENT_ID", 22)
                    intent.putExtra(ANConstants.COMMENT_DATA, comment as Serializable?)
                    startActivity(intent)
                }
            }
        }
    }

    // delete a particular comment
    private fun deleteComment(comment: ANComment) {
        // Deletion always goes through a confirmation dialog first. The actual request is sent
        // from the dialog's yes button.
        showDeleteCommentDialog(comment)
    }

    // liking the comment based on the comment is for discussion or for a post
    private fun likeComment(comment: ANComment) {
        // Chooses the endpoint. Both paths expect the UI to have already been flipped to liked by
        // the caller.
        if (isFromDiscussion) {
            likeDiscussion(comment)
        } else {
            likePostComment(comment)
        }
    }

    // liking the post comment
    private fun likePostComment(comment: ANComment) {
        // Sends only the comment id. Unlike the discussion variant, it does not call
        // requestDidStart or requestDidFinish.
        val request = ANCommentRequest()
        request.commentId = comment.id
        ANRetrofitClient.create(activityContext)
                .likeComment(request)
                .enqueue(object : Callback<ANLikeResponse?> {
                    // On a network failure the optimistic like is rolled back and the error text
                    // is shown.
                    override fun onFailure(call: Call<ANLikeResponse?>, t: Throwable) {
                        revertLike(comment)
                        showToast(t.localizedMessage)
                    }

                    // Any response without a body, including HTTP errors, rolls the like back. A
                    // body with a success code broadcasts the server's isLiked value. A
                    // session-out code logs the user out. Any other code rolls back and shows the
                    // server message.
                    override fun onResponse(call: Call<ANLikeResponse?>, response: Response<ANLikeResponse?>) {
                        val anLikeResponse = response.body()
                        if (anLikeResponse == null) revertLike(comment)
                        anLikeResponse?.let { likeResponse ->
                            if (ANApiConstants.SUCCESS_CODE == likeResponse.statusCode) {
                                likeResponse.data?.let { data ->
                                    data.let { data ->
                                        comment.id.let {
                                            // The header already shows the optimistic state, so on
                                            // success the server's flag is only broadcast to
                                            // listeners and not applied locally.
                                            updateLikeData(data.isLiked)

                                        }
                                    }
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == likeResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                // The server refused the like, so the optimistic count and icon
                                // are restored.
                                revertLike(comment)
                                showToast(likeResponse.message)
                            }
                        }
                    }
                })
    }

    // liking the discussion comment
    private fun likeDiscussion(comment: ANComment) {
        // Same flow as likePostComment but against the discussion endpoint. It also brackets the
        // request with requestDidStart and requestDidFinish.
        val request = ANCommentRequest()
        request.commentId = comment.id
        // Every path through the callbacks below calls requestDidFinish, so each start is matched
        // by one finish.
        requestDidStart()
        ANRetrofitClient.create(activityContext)
                .likeDiscussionComment(request)
                .enqueue(object : Callback<ANLikeResponse?> {
                    override fun onFailure(call: Call<ANLikeResponse?>, t: Throwable) {
                        requestDidFinish()
                        revertLike(comment)
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANLikeResponse?>, response: Response<ANLikeResponse?>) {
                        requestDidFinish()
                        val anLikeResponse = response.body()
                        // A missing body rolls back the optimistic like. The let below then does
                        // nothing.
                        if (anLikeResponse == null) revertLike(comment)
                        anLikeResponse?.let { likeResponse ->
                            if (ANApiConstants.SUCCESS_CODE == likeResponse.statusCode) {
                                likeResponse.data?.let { data ->
                                    updateLikeData(data.isLiked)

                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == likeResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                revertLike(comment)
                                // The like is reverted before the server's message is shown.
                                showToast(likeResponse.message)
                            }
                        }
                    }
                })
    }

    // posting the comment to a discussion
    private fun postDiscussionComment() {
        // Reads the reply text. A null or empty value sends nothing, so no request goes out for a
        // blank box.
        val commentText = ANUtils.getValueFromView(commentBox)
        commentText?.let { text ->
            if (text.isNotEmpty()) {
                val request = ANCommentRequest()
                // The reply is attached to the parent comment by its id. The parent must be
                // present here.
                request.commentId = comment!!.id
                request.comment = text
                requestDidStart()
                ANRetrofitClient.create(activityContext)
                        .addDiscussionSubComments(request)
                        .enqueue(object : Callback<ANAddCommentResponse?> {
                            override fun onFailure(call: Call<ANAddCommentResponse?>, t: Throwable) {
                                requestDidFinish()
                                showToast(t.localizedMessage)
                            }

                            override fun onResponse(call: Call<ANAddCommentResponse?>, response: Response<ANAddCommentResponse?>) {
                                requestDidFinish()
                                val anAddCommentResponse = response.body()
                                anAddCommentResponse?.let { commentResponse ->
                                    if (ANApiConstants.SUCCESS_CODE == commentResponse.statusCode) {
                                        // Flag is set on any success code, even when the response
                                        // carries no comment data.
                                        isCommented = true
                                        commentResponse.data?.let { comment ->
                                            ANUtils.setValueToView(commentBox, "")
                                            addNewSubComment(comment)
                                        }
                                    } else if (ANApiConstants.SESSION_OUT_CODE == commentResponse.statusCode) {
                                        (activityContext as ANBaseActivity).logout()
                                    } else {
                                        showToast(commentResponse.message)
                                    }
                                }
                            }
                        })
            }
        }
    }

    // posting the comment for a post
    private fun postComment() {
        // Post counterpart of postDiscussionComment. It has the same blank-text guard and the same
        // response handling, but uses the post endpoint.
        val commentText = ANUtils.getValueFromView(commentBox)
        commentText?.let { text ->
            if (text.isNotEmpty()) {
                val request = ANCommentRequest()
                request.commentId = comment!!.id
                request.comment = text
                requestDidStart()
                ANRetrofitClient.create(activityContext)
                        .addSubComments(request)
                        .enqueue(object : Callback<ANAddCommentResponse?> {
                            override fun onFailure(call: Call<ANAddCommentResponse?>, t: Throwable) {
                                requestDidFinish()
                                showToast(t.localizedMessage)
                            }

                            override fun onResponse(call: Call<ANAddCommentResponse?>, response: Response<ANAddCommentResponse?>) {
                                requestDidFinish()
                                val anAddCommentResponse = response.body()
                                anAddCommentResponse?.let { data ->
                                    if (ANApiConstants.SUCCESS_CODE == data.statusCode) {
                                        // Marks that at least one reply was added from this
                                        // screen.
                                        isCommented = true
                                        data.data?.let { comment ->
                                            ANUtils.setValueToView(commentBox, "")
                                            addNewSubComment(comment)
                                        }
                                    } else if (ANApiConstants.SESSION_OUT_CODE == data.statusCode) {
                                        (activityContext as ANBaseActivity).logout()
                                    } else {
                                        // Failure codes other than session-out leave the text in
                                        // the box and only show the server message.
                                        showToast(data.message)
                                    }
                                }
                            }
                        })
            }
        }
    }

    // adds the posted comment to the replied comment list
    private fun addNewSubComment(subComment: ANComment) {
        // The callback can arrive after the view is destroyed. Header updates are skipped then,
        // but the adapter and the broadcast still run.
        if (view != null) {
            commentIcon.setImageResource(R.drawable.comment_reply_red)
            // The displayed reply count is parsed and increased by one, for example "5" becomes
            // "6". This needs reply_count to hold a plain integer string, as written by initData.
            ANUtils.setValueToView(reply_count, (ANUtils.getValueFromView(reply_count)!!.toInt() + 1).toString())
        }
        // The new reply goes straight into the adapter. It is not added to allCommentList, which
        // counts only fetched replies.
        commentReplyAdapter?.addComment(subComment)
        // Tells other screens that the parent commentId gained a reply.
        val intent = Intent(ANConstants.BROADCAST_ADD_SUB_COMMENT)
        intent.putExtra(ANConstants.COMMENT_ID, commentId)
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
    }

    // restores the header like state when the like was not saved
    private fun revertLike(comment: ANComment) {
        // Undoes the optimistic change made in onClick. For example, 5 goes back to 4 and isLiked
        // is cleared. The model is always corrected, even if the view is gone.
        comment.isLiked = false
        comment.likeCount = comment.likeCount?.minus(1)
        // The UI is touched only while the view still exists, because the synthetic views would be
        // unavailable otherwise.
        if (view == null) return
        like_icon.setImageResource(R.drawable.heart_gray_comment)
        ANUtils.setValueToView(like_count, comment.likeCount.toString())
    }

    // updates the like data
    private fun updateLikeData(isLike: Boolean) {
        // Broadcasts the parent commentId with the server's like flag, so other screens can mirror
        // the change.
        val intent = Intent(ANConstants.BROADCAST_LIKE_COMMENT)
        intent.putExtra(ANConstants.COMMENT_ID, commentId)
        intent.putExtra(ANConstants.IS_LIKE, isLike)
        LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
    }

    // initialising the views
    private fun initViews() {
        // A vertical linear manager is required both by the list and by PaginationScrollListener,
        // which reads its visible positions.
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = LinearLayoutManager.VERTICAL
        commentReplyList.layoutManager = linearLayoutManager
        // Must run after the layout manager is created, because initScroller dereferences
        // linearLayoutManager.
        initScroller()
    }

    // getting the replied sub comments for a post
    private fun getSubComments() {
        // Requests the page held in pageNumber for the parent comment. It serves both the first
        // load and the pages loaded on scroll.
        val request = ANCommentRequest()
        request.page = pageNumber
        request.commentId = comment!!.id
        requestDidStart()
        ANRetrofitClient.create(activityContext)
                .getSubComments(request)
                .enqueue(object : Callback<ANSubCommentResponse?> {
                    // A failure clears isLoading so that a later scroll can try the same page
                    // again. pageNumber is left unchanged.
                    override fun onFailure(call: Call<ANSubCommentResponse?>, t: Throwable) {
                        requestDidFinish()
                        isLoading = false
                        showToast(t.localizedMessage)
                    }

                    // isLoading is cleared before the body is checked, so a bad body also allows a
                    // retry.
                    override fun onResponse(call: Call<ANSubCommentResponse?>, response: Response<ANSubCommentResponse?>) {
                        requestDidFinish()
                        isLoading = false
                        val anSubCommentResponse = response.body()

                        anSubCommentResponse?.let { data ->
                            if (ANApiConstants.SUCCESS_CODE == data.statusCode) {
                                // Returning here exits onResponse, because let is inline. When the
                                // view is gone, nothing is bound and pageNumber does not advance.
                                if (view == null) return
                                commentLayout.visibility = View.VISIBLE
                                // The success response must carry page info with a total count,
                                // because the value is force-unwrapped.
                                totalItemCount = data.page?.totalCount!!
                                data.data?.let { it ->
                                    pageNumber += 1
                                    // Every page refreshes the header from the returned parent
                                    // comment, then appends the page's replies.
                                    it.comment?.let { it1 -> initData(it1) }
                                    it.subComment?.let { it1 -> initSubCommentData(it1) }
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == data.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(data.message)
                            }
                        }
                    }
                })
    }

    // getting the replied comments for a discussion comment
    private fun getDiscussionSubComments() {
        // Discussion counterpart of getSubComments, with the same paging and binding steps but a
        // different endpoint.
        val request = ANCommentRequest()
        request.page = pageNumber
        request.commentId = comment!!.id
        requestDidStart()
        ANRetrofitClient.create(activityContext)
                .getDiscussionSubComments(request)
                .enqueue(object : Callback<ANSubCommentResponse?> {
                    override fun onFailure(call: Call<ANSubCommentResponse?>, t: Throwable) {
                        requestDidFinish()
                        isLoading = false
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANSubCommentResponse?>, response: Response<ANSubCommentResponse?>) {
                        requestDidFinish()
                        isLoading = false
                        val anSubCommentResponse = response.body()
                        anSubCommentResponse?.let { data ->
                            if (ANApiConstants.SUCCESS_CODE == data.statusCode) {
                                // Skips binding and paging when the view has been destroyed.
                                if (view == null) return
                                commentLayout.visibility = View.VISIBLE
                                // The total drives the check in loadMoreItems. For example, with a
                                // total of 25 and 20 replies loaded, one more page is requested.
                                totalItemCount = data.page?.totalCount!!
                                data.data?.let { it ->
                                    pageNumber += 1
                                    // As with posts, the header is rebound on every page and the
                                    // replies are appended.
                                    it.comment?.let { it1 -> initData(it1) }
                                    it.subComment?.let { it1 -> initSubCommentData(it1) }
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == data.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(data.message)
                            }
                        }
                    }
                })
    }

    // initializing the replied comments
    private fun initSubCommentData(comments: List<ANComment>) {
        // Counts the replies that have been fetched. Pagination compares this size with
        // totalItemCount.
        allCommentList.addAll(comments)
        if (commentReplyAdapter != null) {
            // Later pages are appended to the existing adapter. The list must be an ArrayList at
            // runtime, because of the cast.
            commentReplyAdapter!!.addData(comments as ArrayList<ANComment>)
        } else {
            // The first page creates the adapter from that page's list and attaches this fragment
            // as the ClickSubComment listener for row actions.
            commentReplyAdapter = ANCommentReplyAdapter(activityContext, comments as ArrayList<ANComment>)
            commentReplyList.adapter = commentReplyAdapter
            commentReplyAdapter!!.clickSubComment(this)
        }
    }

    // initializing the data to the UI elements
    private fun initData(comment: ANComment) {
        // Fills the header from the parent comment. It runs again on every fetched page, so the
        // header reflects the latest server state.
        ANUtils.setValueToView(name, comment.username)
        ANUtils.setValueToView(nickName, comment.nickName)
        ANUtils.setValueToView(comments, comment.comment)
        ANUtils.setValueToView(reply_count, comment.commentCount.toString())
        ANUtils.setValueToView(like_count, comment.likeCount.toString())
        profileImage.loadImage(comment.profileImage)

        // Icon colours follow the server flags. A liked comment shows the red heart, and a comment
        // the user has replied to shows the red reply icon.
        if (comment.isLiked) {
            like_icon.setImageResource(R.drawable.heart_red_comment)
        } else {
            like_icon.setImageResource(R.drawable.heart_gray_comment)
        }

        if (comment.isReplied) {
            commentIcon.setImageResource(R.drawable.comment_reply_red)
        } else {
            commentIcon.setImageResource(R.drawable.comment_reply_gray)
        }

        // The user id comparison ignores case. The three outcomes are: the user's own comment
        // shows delete and hides block/report; another user's admin comment shows the admin badge
        // and hides both actions; any other comment shows block/report, hides delete and hides the
        // badge.
        if (ANPreference.getUserId(activityContext).equals(comment.userId, true) || comment.isAdminUser) {
            blockReport.visibility = View.INVISIBLE
            delete_comment.visibility = View.GONE
            // Inside this branch the comment is either the user's own or an admin's. Only the
            // admin case shows the verified badge.
            if (!ANPreference.getUserId(activityContext).equals(comment.userId, true)) {
                admin_verified_image_view.visibility = View.VISIBLE
                delete_comment.visibility = View.GONE
            } else if (ANPreference.getUserId(activityContext).equals(comment.userId, true)) {
                delete_comment.visibility = View.VISIBLE
            }
        } else {
            // Reached only for comments that are neither the user's own nor an admin's, so
            // block/report is offered.
            if (!ANPreference.getUserId(activityContext).equals(comment.userId, true)) {
                blockReport.visibility = View.VISIBLE
                delete_comment.visibility = View.GONE
            } else {
                delete_comment.visibility = View.VISIBLE
                blockReport.visibility = View.GONE
            }
            admin_verified_image_view.visibility = View.GONE
        }
    }

    // initialises the scroller for pagination.
    private fun initScroller() {
        // Connects the shared paging state to the listener. The listener reads isLoading and
        // isLastPage, and asks this fragment to load the next page.
        commentReplyList?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            // isLoading is set before the check. If every reply is already loaded, no request is
            // made and isLoading stays true, so later scrolls stop calling this method.
            override fun loadMoreItems() {
                isLoading = true
                // More pages are requested only while the server total exceeds the replies
                // collected so far.
                if (totalItemCount > allCommentList.size) {
                    if (isFromDiscussion) {
                        getDiscussionSubComments()
                    } else {
                        getSubComments()
                    }
                }
            }
        })
    }

    // called when like on the particular comment id clicked
    override fun likeComment(comment: ANComment, position: Int) {
        // Row likes from the adapter are routed to the discussion or the post endpoint, just as
        // header likes are.
        if (isFromDiscussion) {
            likeDiscussionSubComment(comment, position)
        } else {
            likeSubComment(comment, position)
        }
    }

    // like on the discussion sub comment
    private fun likeDiscussionSubComment(comment: ANComment, position: Int) {
        // Sub-comment likes send subCommentId rather than commentId. Nothing changes in the UI
        // until the server answers.
        val request = ANCommentRequest()
        request.subCommentId = comment.id
        ANRetrofitClient.create(activityContext)
                .likeDiscussionSubComment(request)
                .enqueue(object : Callback<ANLikeResponse?> {
                    override fun onFailure(call: Call<ANLikeResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANLikeResponse?>, response: Response<ANLikeResponse?>) {
                        val anLikeResponse = response.body()
                        anLikeResponse?.let { likeResponse ->
                            if (ANApiConstants.SUCCESS_CODE == likeResponse.statusCode) {
                                // The adapter updates the row that matches this reply's id, using
                                // the server's isLiked value.
                                likeResponse.data?.let { data ->
                                    commentReplyAdapter?.addLike(comment.id, data.isLiked)
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == likeResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(likeResponse.message)
                            }
                        }
                    }
                })
    }

    // like on the particular post comment
    private fun likeSubComment(comment: ANComment, position: Int) {
        // Post counterpart of likeDiscussionSubComment. It updates the adapter row only when the
        // server reports success.
        val request = ANCommentRequest()
        request.subCommentId = comment.id
        ANRetrofitClient.create(activityContext)
                .likeSubComment(request)
                .enqueue(object : Callback<ANLikeResponse?> {
                    override fun onFailure(call: Call<ANLikeResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANLikeResponse?>, response: Response<ANLikeResponse?>) {
                        val anLikeResponse = response.body()
                        anLikeResponse?.let { likeResponse ->
                            if (ANApiConstants.SUCCESS_CODE == likeResponse.statusCode) {
                                // The row is located by id, not by the position parameter.
                                likeResponse.data?.let { data ->
                                    commentReplyAdapter?.addLike(comment.id, data.isLiked)
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == likeResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(likeResponse.message)
                            }
                        }
                    }
                })
    }

    // block and report particular users
    override fun blockReport(comment: ANComment) {
        // Forwards the author's userId to the String overload of blockReport. The author id must
        // be present.
        blockReport(comment.userId!!)
    }

    // remove comment from the replied list
    fun removeBlockedUserComment(userId: String) {
        // Removes that user's replies from the adapter by userId. It does nothing if no adapter
        // exists yet.
        commentReplyAdapter?.removeItem(userId)
    }


    // show delete comment dialog box
    private fun showDeleteCommentDialog(comment: ANComment) {
        // Builds a confirmation dialog that cannot be cancelled, so only the two buttons close it.
        // The yes button sends the delete request for the parent comment.
        val dialogDeleteComment = Dialog(activityContext)
        dialogDeleteComment.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogDeleteComment.setContentView(R.layout.dialog_reward_confirmation)
        dialogDeleteComment.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogDeleteComment.setCancelable(false)
        val display : Display = (activityContext.getSystemService (Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        display.getSize(point)
        val width = point.x
        val height = point.y
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialogDeleteComment.window?.attributes)
        // The dialog is sized from the display. For example, a 1080x1920 screen gives a 1060x1840
        // window.
        lWindowParams.width = width - 20
        lWindowParams.height = height - 80
        dialogDeleteComment.window?.attributes = lWindowParams
        val image = dialogDeleteComment.findViewById<ImageView>(R.id.main_image)
        image.setImageResource(R.drawable.dialog_comment_delete_icon)
        val description = dialogDeleteComment.findViewById<TextView>(R.id.message)
        description.text = resources.getString(R.string.delete_confirm_message)
        val no = dialogDeleteComment.findViewById<ANHelveticaNeueBoldTextView>(R.id.no)
        no.text = resources.getString(R.string.cancel)
        val yes = dialogDeleteComment.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes)
        yes.text = resources.getString(R.string.yes)

        dialogDeleteComment.findViewById<View>(R.id.yes_button).setOnClickListener {
            // The dialog is dismissed before the request starts. No progress or repeat guard
            // follows.
            dialogDeleteComment.dismiss()
            if (isFromDiscussion) {
                discussionCommentDelete(comment)
            } else {
                postCommentDelete(comment)
            }
        }
        dialogDeleteComment.findViewById<View>(R.id.no_button).setOnClickListener { dialogDeleteComment.dismiss() }

        if (!dialogDeleteComment.isShowing) {
            dialogDeleteComment.show()
        }
    }

    // delete comment for a particular post
    private fun postCommentDelete(comment: ANComment) {
        // Deletes the parent comment of a post. On success the screen is closed.
        val request = ANCommentRequest()
        request.commentId = comment.id
        ANRetrofitClient.create(activityContext)
                .postCommentDelete(request)
                .enqueue(object : Callback<ANBaseResponse?> {
                    override fun onFailure(call: Call<ANBaseResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse?>, response: Response<ANBaseResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // Announces the removal with the parent id and the author id, then
                                // leaves via onBackPressed, because this screen's parent no longer
                                // exists.
                                val intent = Intent(ANConstants.BROADCAST_REMOVE_COMMENT_FROM_SUB)
                                intent.putExtra(ANConstants.COMMENT_ID, commentId)
                                intent.putExtra(ANConstants.USER_ID, comment.userId)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
                                activityContext.onBackPressed()
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // delete a discussion comment
    private fun discussionCommentDelete(comment: ANComment) {
        // Discussion counterpart of postCommentDelete, with its own broadcast action.
        val request = ANCommentRequest()
        request.commentId = comment.id
        ANRetrofitClient.create(activityContext)
                .discussionCommentDelete(request)
                .enqueue(object : Callback<ANBaseResponse?> {
                    override fun onFailure(call: Call<ANBaseResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse?>, response: Response<ANBaseResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // Uses the discussion-specific removal action, so that discussion
                                // listeners react.
                                val intent = Intent(ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT_FROM_SUB)
                                intent.putExtra(ANConstants.COMMENT_ID, commentId)
                                intent.putExtra(ANConstants.USER_ID, comment.userId)
                                LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
                                activityContext.onBackPressed()
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // delete the comment on the replied list
    override fun clickDeleteReplyComment(comment: ANComment, position: Int) {
        // Called by the adapter for a reply row. The position is kept so that the row can be
        // removed after the server confirms.
        showDeleteRepliesCommentDialog(comment, position)
    }

    // show delete comment dialog box
    private fun showDeleteRepliesCommentDialog(comment: ANComment, position: Int) {
        // The same dialog setup as showDeleteCommentDialog, but the yes button deletes a reply at
        // the given list position instead of the parent comment.
        val dialogDeleteComment = Dialog(activityContext)
        dialogDeleteComment.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogDeleteComment.setContentView(R.layout.dialog_reward_confirmation)
        dialogDeleteComment.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogDeleteComment.setCancelable(false)
        val display : Display = (activityContext.getSystemService (Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        display.getSize(point)
        val width = point.x
        val height = point.y
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialogDeleteComment.window?.attributes)
        // The same sizing as the parent-comment dialog: the screen size minus 20 pixels wide and
        // 80 pixels high.
        lWindowParams.width = width - 20
        lWindowParams.height = height - 80
        dialogDeleteComment.window?.attributes = lWindowParams
        val image = dialogDeleteComment.findViewById<ImageView>(R.id.main_image)
        image.setImageResource(R.drawable.dialog_comment_delete_icon)
        val description = dialogDeleteComment.findViewById<TextView>(R.id.message)
        description.text = resources.getString(R.string.delete_confirm_message)
        val no = dialogDeleteComment.findViewById<ANHelveticaNeueBoldTextView>(R.id.no)
        no.text = resources.getString(R.string.cancel)
        val yes = dialogDeleteComment.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes)
        yes.text = resources.getString(R.string.yes)

        dialogDeleteComment.findViewById<View>(R.id.yes_button).setOnClickListener {
            dialogDeleteComment.dismiss()
            if (isFromDiscussion) {
                // The choice between the discussion and post delete endpoints follows
                // isFromDiscussion.
                discussionReplyDeleteAPI(comment, position)
            } else {
                postReplyDeleteAPI(comment, position)
            }
        }
        dialogDeleteComment.findViewById<View>(R.id.no_button).setOnClickListener { dialogDeleteComment.dismiss() }

        if (!dialogDeleteComment.isShowing) {
            dialogDeleteComment.show()
        }
    }

    // delete a reply comment for a particular post
    private fun postReplyDeleteAPI(comment: ANComment, position: Int) {
        // Reply deletion uses ANDeleteReplyRequest with the reply's id, not the comment request
        // type.
        val request = ANDeleteReplyRequest()
        request.replyId = comment.id
        ANRetrofitClient.create(activityContext)
                .postReplyDelete(request)
                .enqueue(object : Callback<ANBaseResponse?> {
                    override fun onFailure(call: Call<ANBaseResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse?>, response: Response<ANBaseResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // On success, removeCommentReply both announces the deletion and
                                // refreshes the parent comment.
                                removeCommentReply(comment, position)
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // removes the reply comment from the replied list
    private fun removeCommentReply(comment: ANComment, position: Int) {
        // Broadcasts the removal first and then asks the server for the parent comment's new
        // state. The adapter row is removed only when that refresh succeeds.
        if (!isFromDiscussion) {
            val intent = Intent(ANConstants.BROADCAST_REMOVE_SUB_COMMENT)
            intent.putExtra(ANConstants.COMMENT_ID, commentId)
            intent.putExtra(ANConstants.USER_ID, comment.userId)
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
            singlePostCommentItemCheck(comment, position)
        } else {
            val intent = Intent(ANConstants.BROADCAST_REMOVE_DISCUSSION_SUB_COMMENT)
            intent.putExtra(ANConstants.COMMENT_ID, commentId)
            intent.putExtra(ANConstants.USER_ID, comment.userId)
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent)
            singleDiscussionCommentItemCheck(comment, position)
        }
    }

    // reloads the parent discussion comment after a reply is removed
    private fun singleDiscussionCommentItemCheck(comment: ANComment, position: Int) {
        val request = ANCommentRequest()
        // Refreshes the parent comment by commentId, not the deleted reply's id. The response
        // supplies the new reply count and replied flag.
        request.commentId = commentId
        ANRetrofitClient.create(activityContext)
                .singleDiscussionCommentItem(request)
                .enqueue(object : Callback<ANSingleCommentItemResponse?> {
                    override fun onFailure(call: Call<ANSingleCommentItemResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANSingleCommentItemResponse?>, response: Response<ANSingleCommentItemResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // The row is removed by the position captured when delete was
                                // tapped. The header count then comes from the server instead of
                                // being decremented locally.
                                commentReplyAdapter?.removeItemPosition(position)
                                baseResponse.data?.comments?.let {
                                    ANUtils.setValueToView(reply_count, it.commentCount.toString())
                                    // The reply icon turns gray when the server says the user no
                                    // longer has a reply here, for example after deleting their
                                    // only one.
                                    if (it.isReplied) {
                                        commentIcon.setImageResource(R.drawable.comment_reply_red)
                                    } else {
                                        commentIcon.setImageResource(R.drawable.comment_reply_gray)
                                    }
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // reloads the parent post comment after a reply is removed
    private fun singlePostCommentItemCheck(comment: ANComment, position: Int) {
        // Post counterpart of singleDiscussionCommentItemCheck. It has the same refresh and
        // removal steps but calls the post endpoint.
        val request = ANCommentRequest()
        request.commentId = commentId
        ANRetrofitClient.create(activityContext)
                .singlePostCommentItem(request)
                .enqueue(object : Callback<ANSingleCommentItemResponse?> {
                    override fun onFailure(call: Call<ANSingleCommentItemResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANSingleCommentItemResponse?>, response: Response<ANSingleCommentItemResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // Removes the deleted reply's row only after the server has
                                // confirmed the parent's new state.
                                commentReplyAdapter?.removeItemPosition(position)
                                baseResponse.data?.comments?.let {
                                    // The server's commentCount replaces the displayed count, for
                                    // example 6 becomes 5 after one reply is deleted.
                                    ANUtils.setValueToView(reply_count, it.commentCount.toString())
                                    if (it.isReplied) {
                                        commentIcon.setImageResource(R.drawable.comment_reply_red)
                                    } else {
                                        commentIcon.setImageResource(R.drawable.comment_reply_gray)
                                    }
                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // deleting the reply comment from a discussion
    private fun discussionReplyDeleteAPI(comment: ANComment, position: Int) {
        // Deletes one reply of a discussion comment by its id. The list and header are updated
        // through removeCommentReply.
        val request = ANDeleteReplyRequest()
        request.replyId = comment.id
        ANRetrofitClient.create(activityContext)
                .discussionReplyDelete(request)
                .enqueue(object : Callback<ANBaseResponse?> {
                    override fun onFailure(call: Call<ANBaseResponse?>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse?>, response: Response<ANBaseResponse?>) {
                        val anBaseResponse = response.body()
                        anBaseResponse?.let { baseResponse ->
                            if (ANApiConstants.SUCCESS_CODE == baseResponse.statusCode) {
                                // Success triggers the discussion branch of removeCommentReply.
                                removeCommentReply(comment, position)
                            } else if (ANApiConstants.SESSION_OUT_CODE == baseResponse.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(baseResponse.message)
                            }
                        }
                    }
                })
    }

    // loads the next page once the last items of the list become visible
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        /**
         * Runs on every scroll. Here totalItemCount is the adapter's row count, not the fragment's
         * server total of the same name.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // No new load starts while one is in flight or after the subclass reports the last
            // page.
            if (!isLoading() && !isLastPage()) {
                // Loads when the last row is visible. For example, 5 visible rows starting at
                // position 15 of 20 gives 15 + 5 >= 20. A negative first position, meaning no
                // visible row, is ignored.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                    loadMoreItems()
                }
            }
        }

        /**
         * Implemented by the fragment's anonymous subclass, which returns its isLoading field.
         */
        abstract fun isLoading(): Boolean
        abstract fun isLastPage(): Boolean
        abstract fun loadMoreItems()
    }
}
