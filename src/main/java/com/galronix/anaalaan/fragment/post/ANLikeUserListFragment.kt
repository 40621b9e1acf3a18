/*
 * Shows a paged list of users who liked a comment, post or discussion, and lets the viewer open a
 * user's profile or follow and unfollow them. onCreate reads which item's id arrived in the
 * arguments and registers a local broadcast receiver that pushes follow changes into the adapter.
 * onViewCreated sets up the RecyclerView and fetches page one. Each successful page goes through
 * setData, which advances pageNumber and totalItemSize. The scroll listener then requests the next
 * page while the server's total exceeds the rows loaded and no scroll-triggered request is
 * pending.
 */
package com.galronix.anaalaan.fragment.post

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.post.ANLikeCommentListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.request.register.ANLikeListRequest
import com.galronix.anaalaan.api.response.posts.ANLikeUserResponse
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack

import java.io.Serializable
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself with the adapter as its OnUserClick in setData, so row taps and follow-button
 * taps arrive in userClick and userFollow.
 */
class ANLikeUserListFragment : ANBaseFragment(), ANLikeCommentListAdapter.OnUserClick {

    /**
     * Built in initViews and handed to the scroll listener, so initViews has to run before
     * initScroller; it calls initScroller last for that reason.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set only when scrolling starts a next-page request and cleared in both callbacks, so
     * repeated onScrolled events cannot stack requests.
     */
    private var loading = false
    /**
     * The server's total number of likers, taken from page.totalCount; it is 0 when the page info
     * is missing, which stops further paging.
     */
    private var totalItemCount = 0
    private var commentLikeAdapter: ANLikeCommentListAdapter? = null
    private var commentId: String? = null
    private var posId: String? = null
    private var discussionId: String? = null
    /**
     * Rows received so far across all pages; paging continues only while this is below
     * totalItemCount.
     */
    private var totalItemSize = 0
    /**
     * Next page to request; it only advances in setData, so a failed or empty response is retried
     * with the same number.
     */
    private var pageNumber = 1
    /**
     * Only consulted when commentId is set, to choose between the discussion-comment and
     * post-comment endpoints.
     */
    private var isFromDiscussion: Boolean? = false

    /**
     * Kept as a field so the dialog's own callbacks can dismiss it.
     */
    var dialog: ANDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comment_likes_user, container, false)
    }

    /**
     * The cast requires the host to be an ANContainerActivity, and the header and dotted-menu
     * views must exist in its layout.
     */
    fun setHeader() {
        activityContext.findViewById<View>(R.id.header_container).visibility = View.VISIBLE
        activityContext.findViewById<View>(R.id.doted_menu).visibility = View.GONE
        (activityContext as ANContainerActivity).setHeaderName(
            activityContext.resources.getString(
                R.string.likes
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each id is assigned only when present; which ones are non-null later decides the
        // endpoint.
        arguments?.getString(ANConstants.COMMENT_ID)?.apply { commentId = this }
        arguments?.getString(ANConstants.POST_ID)?.apply { posId = this }
        arguments?.getString(ANConstants.DISCUSSION_ID)?.apply { discussionId = this }
        // getBoolean yields false for a missing key, so the post-comment endpoint is the default.
        arguments?.getBoolean(ANConstants.IS_FROM_DISCUSSION)?.apply { isFromDiscussion = this }

        val filter = IntentFilter(ANConstants.BROADCAST_FOLLOWER_USER_INTENT)
        // Registered against the fragment's lifetime rather than its view's, and paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        getLikeUserList()
    }

    /**
     * Forwards a user id and follow state to the adapter. Before the first page arrives the
     * adapter is null, and the update is dropped.
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            if (intent != null && intent.action == ANConstants.BROADCAST_FOLLOWER_USER_INTENT) {
                val userId = intent.getStringExtra(ANConstants.USER_ID)
                val isFollow = intent.getBooleanExtra(ANConstants.IS_FOLLOW, false)
                commentLikeAdapter?.setFollowOrUnFollow(userId, isFollow)
            }
        }
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        val userList = requireView().findViewById<RecyclerView>(R.id.commentUserLikesList)
        userList.layoutManager = linearLayoutManager
        initScroller()
    }

    /**
     * The ids are checked in the order comment, post, discussion, and each later match overwrites
     * both the request id and listCall, so the discussion endpoint wins if several are set. With
     * pageNumber 2 and only posId set, getPostsLikesUserList is called with id=posId and page=2.
     * If no id is set, no request is sent.
     */
    private fun getLikeUserList() {
        val likeListRequest = ANLikeListRequest()
        likeListRequest.page = pageNumber
        requestDidStart()
        var listCall: Call<ANLikeUserResponse>? = null
        if (commentId != null) {
            likeListRequest.id = commentId!!
            listCall = if (isFromDiscussion == true)
                ANRetrofitClient.create(activityContext).getDiscussionsCommentsLikesUserList(likeListRequest)
            else
                ANRetrofitClient.create(activityContext).getPostCommnetLikesUserList(likeListRequest)
        }

        if (posId != null) {
            likeListRequest.id = posId!!
            listCall = ANRetrofitClient.create(activityContext).getPostsLikesUserList(likeListRequest)
        }

        if (discussionId != null) {
            likeListRequest.id = discussionId!!
            listCall = ANRetrofitClient.create(activityContext).getDiscussionsLikesUserList(likeListRequest)
        }

        if (listCall != null) {
            listCall.enqueue(object : Callback<ANLikeUserResponse> {
                override fun onFailure(call: Call<ANLikeUserResponse>, t: Throwable) {
                    requestDidFinish()
                    loading = false
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANLikeUserResponse>,
                    response: Response<ANLikeUserResponse>,
                ) {
                    requestDidFinish()
                    loading = false
                    // The view may be gone by the time the response arrives, and setData calls
                    // requireView. The progress state and loading flag are reset above, so they
                    // are cleared either way.
                    if (view == null) return
                    val userLikeRes = response.body()
                    if (userLikeRes != null) {
                        if (ANApiConstants.SUCCESS_CODE == userLikeRes.statusCode) {
                            // If both are 0, the next loadMoreItems check fails and paging stops.
                            totalItemCount = userLikeRes.page?.totalCount ?: 0

                            // A null list leaves pageNumber and totalItemSize unchanged.
                            userLikeRes.data?.userList?.apply {
                                setData(this)
                            }
                        } else {
                            // A session-out code logs the user out; any other failure code shows
                            // the server message. A null body is otherwise ignored.
                            if (ANApiConstants.SESSION_OUT_CODE == userLikeRes.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(userLikeRes.message)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The first page creates the adapter, attaches it and registers the click listener; later
     * pages are appended. For example, with totalCount 45 and 20 rows per page, totalItemSize goes
     * 20, 40, 45 while pageNumber goes 2, 3, 4, and then the scroll guard stops requesting.
     */
    private fun setData(userData: List<ANUserData>) {
        totalItemSize += userData.size
        pageNumber++
        if (commentLikeAdapter != null) {
            commentLikeAdapter!!.addData(userData as ArrayList<ANUserData>)
        } else {
            commentLikeAdapter =
                ANLikeCommentListAdapter(activityContext, userData as ArrayList<ANUserData>)
            val userList = requireView().findViewById<RecyclerView>(R.id.commentUserLikesList)
            userList.adapter = commentLikeAdapter
            commentLikeAdapter!!.userClick(this)
        }
    }

    /**
     * Adds the profile screen over R.id.container on the back stack. Under BROADCAST_DATA it
     * passes the same action this fragment's receiver listens for.
     */
    override fun userClick(userData: ANUserData) {

        val showUserProfile = ANUsersProfileFragment()

        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(
            ANConstants.BROADCAST_DATA,
            ANConstants.BROADCAST_FOLLOWER_USER_INTENT as Serializable?
        )

        showUserProfile.arguments = bundle

        val ft = activityContext.supportFragmentManager.beginTransaction()
        ft.add(R.id.container, showUserProfile, "showUsersProfile")
            .addToBackStack("showUsersProfile").commit()
    }
    /**
     * An unfollow goes through a confirmation dialog first; a follow is sent immediately.
     */
    override fun userFollow(view: View, userData: ANUserData) {
        if (!userData.isFollowing)
            followUserApiCall(view, userData)
        else
            dialogUnFollow(view, userData)
    }

    /**
     * The trailing arguments are passed through to ANDialog as given. Only onOk triggers the
     * unfollow request.
     */
    private fun dialogUnFollow(view: View, userData: ANUserData) {
        dialog = ANDialog(activityContext, R.layout.ana_al_aan_dailog,
            R.drawable.user_profile_unfollow_icon, getString(R.string.are_you_sure_unfollow), R.string.okay,
            R.string.cancel, object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    unFollowUser(view, userData)
                    dialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            }, 1, 0, true, ANConstants.COLOR_WHITE
        )
        dialog!!.showDialog()
    }


    /**
     * On success, the tapped row's icon and the passed ANUserData's isFollowing flag are updated
     * in place. The adapter's list is not reloaded.
     */
    private fun unFollowUser(view: View, userData: ANUserData) {
        val followUser = ANUserRequest()
        followUser.userId = userData.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).unFollowUser(followUser).enqueue(object :
            Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserProfileResponse>,
                response: Response<ANUserProfileResponse>,
            ) {
                requestDidFinish()
                val unfollowResponse = response.body()
                if (unfollowResponse != null) {
                    if (ANApiConstants.SUCCESS_CODE == unfollowResponse.statusCode) {
                        view.findViewById<ImageView>(R.id.followAdd)
                            .setImageResource(R.drawable.follow_add_icon)

                        userData.isFollowing = false
                    }
                    // This check is separate from the success check, so a successful response also
                    // shows its message as a toast.
                    if (ANApiConstants.SESSION_OUT_CODE == unfollowResponse.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(unfollowResponse.message)
                    }
                }
            }
        })
    }


    /**
     * Mirrors unFollowUser, with the filled icon and isFollowing set to true on success.
     */
    private fun followUserApiCall(view: View, userData: ANUserData) {
        val followUser = ANUserRequest()
        followUser.userId = userData.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).followUser(followUser).enqueue(object :
            Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserProfileResponse>,
                response: Response<ANUserProfileResponse>,
            ) {
                requestDidFinish()
                val followResponse = response.body()
                if (followResponse != null) {
                    if (ANApiConstants.SUCCESS_CODE == followResponse.statusCode) {
                        view.findViewById<ImageView>(R.id.followAdd)
                            .setImageResource(R.drawable.follow_icon_red_small)
                        userData.isFollowing = true
                    }
                    // As in unFollowUser, every status except session-out, success included, ends
                    // with the server message in a toast.
                    if (ANApiConstants.SESSION_OUT_CODE == followResponse.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(followResponse.message)
                    }
                }
            }
        })
    }

    /**
     * Attaches a listener that asks for the next page whenever the last item is on screen.
     */
    private fun initScroller() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.commentUserLikesList)
        if (null != recyclerView) {
            recyclerView.addOnScrollListener(object :
                PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {
                    if (!loading) {
                        // Both guards are needed because onScrolled fires on every scroll step
                        // while the end is visible.
                        if (totalItemCount > totalItemSize) {
                            loading = true
                            getLikeUserList()
                        }
                    }
                }
            })
        }
    }

    // Calls loadMoreItems once the end of the list has been scrolled into view.
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        /**
         * With 8 views laid out, first visible position 12 and 20 items, 8 + 12 >= 20 triggers
         * loadMoreItems. A position of -1, meaning nothing is laid out, is excluded.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // childCount is the number of item views currently attached, not the adapter size.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }
}
