/*
 * Shows the signed-in user's notifications as a paged list and opens the screen each row points
 * to. The first page is fetched when the view is first built, and a swipe refresh starts again
 * from page 1 with a new adapter. A scroll listener asks for the next page once the last row is
 * visible and the server's total is larger than the row count. The page number, the server total,
 * the loading flag and the initial-load flag are shared between the refresh handler, the scroll
 * listener and the Retrofit callbacks. Tapping a user, post or discussion row loads that item
 * before opening it; a rewards row opens its screen straight away.
 */
package com.galronix.anaalaan.fragment.notifications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.notifications.ANNotificationListAdapter
import com.galronix.anaalaan.adapter.notifications.OnClickItem
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import com.galronix.anaalaan.api.request.ANPostRequest
import com.galronix.anaalaan.api.response.discussion.ANDiscussionItemResponse
import com.galronix.anaalaan.api.response.notificationlist.ANGetNotificationsResponse
import com.galronix.anaalaan.api.response.posts.ANPostItemResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANNotificationList
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.ANVerticalSpaceItemDecoration
import com.galronix.anaalaan.utils.startActivityWithAnim
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself on the adapter through OnClickItem, so row taps come back to the click methods
 * below.
 */
class ANNotificationsFragment : ANBaseFragment(), View.OnClickListener, OnClickItem {

    /**
     * Server-reported total taken from page.totalCount. It is reset to 0 on refresh, so no further
     * page is asked for until the first response arrives.
     */
    private var totalItemCount: Int = 0
    /**
     * Next page to request, starting at 1. It goes up only after a successful page that has rows,
     * so after pages 1 and 2 have loaded it is 3.
     */
    private var pageNumber: Int = 1
    private var notificationsAdapter: ANNotificationListAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Set by the scroll listener before it asks for a page and cleared in both callbacks, so only
     * one page request runs at a time.
     */
    private var isLoading: Boolean = false
    var notificationLists: ArrayList<ANNotificationList> = ArrayList()
    /**
     * Chooses the first-load animation variant. It is true on creation and on refresh, and
     * runLayoutAnimation sets it back to false.
     */
    private var isInitialLoad: Boolean = false
    /**
     * Last page that had rows. If it is non-null when the view is rebuilt, the adapter already
     * holds rows worth animating.
     */
    private var notificationData: ANGetNotificationsResponse.ANNotificationData? = null
    /**
     * Built fresh by userProfile with only its id set.
     */
    var userData: ANUserData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isInitialLoad = true // Set initial load to true when fragment is created
    }

    /**
     * The layout is not attached here. Every later findViewById goes through requireView or view,
     * so those lookups only work after this returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs initAdapter before initScroller. The scroller dereferences
        // linearLayoutManager with !!, so that field must be set first.
        initViews()
        setListeners()
    }

    private fun initViews() {
        ANFireBaseAnalytics.trackScreen(activityContext, "notifications")
        initAdapter()
        initScroller()
        this@ANNotificationsFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    // A refresh replaces the adapter with an empty one instead of clearing the old
                    // one. It also resets the page to 1 and the total to 0 before fetching.
                    override fun onRefresh() {
                        isInitialLoad = true
                        pageNumber = 1
                        notificationsAdapter = ANNotificationListAdapter(activityContext, null)
                        notificationsAdapter?.setOnClickItem(this@ANNotificationsFragment)
                        requireView().findViewById<RecyclerView>(R.id.notifications_list).adapter = notificationsAdapter
                        notificationLists = ArrayList()
                        totalItemCount = 0
                        // Passing true skips requestDidStart and requestDidFinish, because the
                        // swipe spinner already shows progress.
                        getNotifications(true)
                    }
                })

        // The four colours are the same, so the spinner keeps one colour.
        this@ANNotificationsFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setColorSchemeResources(
                R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color
            )
    }

    private fun initAdapter() {
        // Stored in a field because the pagination listener needs the same manager to read child
        // count and positions.
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = LinearLayoutManager.VERTICAL
        this@ANNotificationsFragment.requireView().findViewById<RecyclerView>(R.id.notifications_list).layoutManager = linearLayoutManager

        /**
         * Custom item decoration for vertical spacing
         */
        this@ANNotificationsFragment.requireView().findViewById<RecyclerView>(R.id.notifications_list)
            .addItemDecoration(
                ANVerticalSpaceItemDecoration(
                    ANUtils.getDimen(
                        activityContext,
                        R.dimen.margin_small
                    )
                )
            )

        // The adapter is null on the first view creation, so the first page is fetched then. If
        // the view is rebuilt while this instance keeps its adapter, the adapter keeps its rows
        // and only the animation is run again instead of fetching.
        if (notificationsAdapter == null) {
            notificationsAdapter = ANNotificationListAdapter(activityContext, null)
            initNotifications()
        } else {
            notificationData?.let {
                // Runs only when a page was loaded earlier. If isInitialLoad is already false, the
                // regular animation variant is used.
                runLayoutAnimation(isInitialLoad)
            }
        }

        // Runs in both branches, so a rebuilt view gets the existing adapter back with its click
        // listener.
        notificationsAdapter?.setOnClickItem(this)
        this@ANNotificationsFragment.requireView()?.findViewById<RecyclerView>(R.id.notifications_list)?.adapter = notificationsAdapter
    }

    private fun initScroller() {
        val recyclerView = this@ANNotificationsFragment.requireView()?.findViewById<RecyclerView>(R.id.notifications_list)
        // The !! relies on initAdapter having already set linearLayoutManager.
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                // isLoading blocks repeat requests while one page is in flight. Loading continues
                // only while the server's total is above the rows shown.
                if (!isLoading && totalItemCount > notificationsAdapter!!.itemCount) {
                    isLoading = true
                    getNotifications(false)
                }
            }
        })
    }


    private fun initNotifications() {
        // Resets paging so the first request asks for page 1 and no load-more fires before the
        // total is known.
        pageNumber = 1
        totalItemCount = 0
        getNotifications(false)
    }

    /**
     * isRefresh decides who shows progress. When it is false, requestDidStart here is paired with
     * requestDidFinish in whichever callback runs.
     */
    private fun getNotifications(isRefresh:Boolean) {
        val anBaseRequest = ANBaseRequest()
        // The current pageNumber is sent as is. It only advances after a non-empty successful
        // reply, so a failed page is asked for again on the next scroll.
        anBaseRequest.page = pageNumber
        if (!isRefresh) {
            requestDidStart()
        }
        // The callbacks can run after the view is destroyed. That is why they look up views
        // through the nullable view property instead of requireView.
        ANRetrofitClient.create(activityContext)
            .getNotification(anBaseRequest)
            .enqueue(object : Callback<ANGetNotificationsResponse> {
                // A failure ends the progress indicator and the swipe spinner, clears isLoading
                // and shows the error text.
                override fun onFailure(
                    call: Call<ANGetNotificationsResponse>,
                    t: Throwable
                ) {
                    if (!isRefresh) {
                        requestDidFinish()
                    }
                    // Clearing the flag lets the next scroll to the bottom try the same page
                    // again.
                    isLoading = false
                    this@ANNotificationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANGetNotificationsResponse>,
                    response: Response<ANGetNotificationsResponse>
                ) {
                    if (!isRefresh) {
                        requestDidFinish()
                    }
                    isLoading = false
                    // The spinner is stopped only when it is still present and refreshing.
                    if(this@ANNotificationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) != null){
                        if(this@ANNotificationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing){
                            this@ANNotificationsFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                        }
                    }
                    // A null body, which Retrofit returns for non-2xx responses, leaves the list
                    // unchanged and shows no message.
                    val responseData = response.body()
                    if (responseData != null) {
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                // The total is recorded even when this page is empty.
                                totalItemCount = responseData.page?.totalCount!!
                                val rewardsData = responseData.data
                                // A non-empty page advances pageNumber. For example, after page 1
                                // loads, the next request asks for page 2.
                                if (rewardsData != null && rewardsData.notificationLists!!.isNotEmpty()) {
                                    pageNumber++
                                    this@ANNotificationsFragment.view?.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE
                                    // Kept so that initAdapter can tell, on a view rebuild, that
                                    // rows already exist.
                                    notificationData = rewardsData
                                    setNotificationData(rewardsData)
                                } else {
                                    noDataList()
                                }
                            }
                            // The session-expired code logs out through the hosting activity. The
                            // cast requires that activity to be an ANBaseActivity.
                            ANApiConstants.SESSION_OUT_CODE -> {
                                (activityContext as ANBaseActivity).logout()
                            }
                            else -> {
                                showToast(responseData.message)
                            }
                        }
                    }
                }
            })
    }

    private fun noDataList() {
        // The empty state is shown only when pageNumber is still 1, meaning nothing has loaded
        // since the last reset. An empty later page leaves the existing rows visible.
        if (pageNumber == 1) {
            this@ANNotificationsFragment.view?.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
        }
    }

    private fun setNotificationData(notificationData: ANGetNotificationsResponse.ANNotificationData) {
        // Appends to the adapter. Its growing itemCount is what loadMoreItems compares with
        // totalItemCount.
        notificationsAdapter?.addData(notificationData.notificationLists)
        isLoading = false

        // Animates after every page. Only the first page after creation or refresh gets the
        // initial-load variant.
        runLayoutAnimation(isInitialLoad)
    }

    override fun listClick(userId: String) {
        userProfile(userId)
    }

    override fun clickPostDetails(postId: String) {
        setPostDataApiCall(postId)
    }

    override fun clickDiscussionDetails(discussionId: String) {
        setDiscussionDataApiCall(discussionId)
    }

    /**
     * Rewards open directly without a fetch; both ids travel as extras to the container activity.
     */
    override fun clickRewardsDetails(rewardId: String, userRewardId: String) {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 24)
        intent.putExtra(ANConstants.REWARD_ID, rewardId)
        intent.putExtra(ANConstants.USER_REWARD_ID, userRewardId)
        startActivity(intent)
    }


    /**
     * Asks the hosting activity to update the tier. The callback reads the stored tier once the
     * activity reports the update.
     */
    override fun clickMembershipUpgrade() {
        (activity as ANBaseActivity).getTier(object : ANBaseActivity.TierUpdateCallback {
            override fun onTierUpdated() {
                val tierId = ANPreference.getTier(activityContext)
                tierId?.toInt()
            }
        })
    }

    /**
     * Show user profile
     *
     * @param userId
     */
    private fun userProfile(userId: String) {
        userData = ANUserData()
        userData?.id = userId
        val anUserProfileFragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
        anUserProfileFragment.arguments = bundle
        // Uses add rather than replace, with a back stack entry. Back therefore pops the profile,
        // and this list stays underneath.
        activityContext.supportFragmentManager.beginTransaction()
            .add(R.id.container, anUserProfileFragment, "showUsersProfile")
            .addToBackStack("showUsersProfile")
            .commit()
    }

    /**
     * Animates the notification list; the initial load uses the initial-load animation.
     *
     * @param isInitialLoad
     */
    private fun runLayoutAnimation(isInitialLoad: Boolean = false) {
        // The context is null once the fragment is detached, which can happen before a late
        // network callback reaches this method.
        if (context == null) {
            return
        }
        if (isInitialLoad) {
            ANUtils.animateRecyclerBottomAnimation(
                context!!,
                this@ANNotificationsFragment.requireView().findViewById<RecyclerView>(R.id.notifications_list),
                true
            )
        } else {
            ANUtils.animateRecyclerBottomAnimation(
                context!!,
                this@ANNotificationsFragment.requireView().findViewById<RecyclerView>(R.id.notifications_list)
            )
        }
        // Cleared so that every later page uses the regular animation.
        this.isInitialLoad = false
    }

    /**
     * Fetches the full post before opening it. If the reply has no post data, nothing opens and no
     * message is shown.
     */
    private fun setPostDataApiCall(postId: String) {
        val anPostRequest = ANPostRequest()
        anPostRequest.postId = postId
        // Paired with requestDidFinish in both callbacks, so the progress indicator ends on
        // success and on failure.
        requestDidStart()
        ANRetrofitClient.create(activityContext)
            .singlePostItem(
                anPostRequest
            )
            .enqueue(object : Callback<ANPostItemResponse> {
                override fun onFailure(
                    call: Call<ANPostItemResponse>,
                    t: Throwable
                ) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANPostItemResponse>,
                    response: Response<ANPostItemResponse>
                ) {
                    requestDidFinish()
                    val responseData = response.body()
                    if (responseData != null) {
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                val postData = responseData.data?.postData
                                if (postData != null) {
                                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                                    intent.putExtra("FRAGMENT_NAME", "")
                                    intent.putExtra(
                                        "FRAGMENT_ID",
                                        10
                                    )
                                    intent.putExtra("FRAGMENT_ARG_POST_DATA", postData)
                                    startActivityWithAnim(intent)
                                }
                            }
                            ANApiConstants.SESSION_OUT_CODE -> {
                                (activityContext as ANBaseActivity).logout()
                            }
                            else -> {
                                showToast(responseData.message)
                            }
                        }
                    }
                }
            })
    }


    /**
     * Same flow as setPostDataApiCall, but for a discussion. If the reply has no discussion data,
     * nothing opens.
     */
    private fun setDiscussionDataApiCall(discussionId: String) {
        val request = ANDiscussionRequest()
        request.discussionId = discussionId
        requestDidStart()
        ANRetrofitClient.create(activityContext)
            .singleDiscussionItem(
                request
            )
            .enqueue(object : Callback<ANDiscussionItemResponse> {
                override fun onFailure(
                    call: Call<ANDiscussionItemResponse>,
                    t: Throwable
                ) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANDiscussionItemResponse>,
                    response: Response<ANDiscussionItemResponse>
                ) {
                    requestDidFinish()
                    val responseData = response.body()
                    if (responseData != null) {
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                val discussionData = responseData.data?.discussionData
                                if (discussionData != null) {
                                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                                    intent.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
                                    intent.putExtra("FRAGMENT_NAME", "")
                                    intent.putExtra(
                                        "FRAGMENT_ID",
                                        15
                                    )
                                    startActivityWithAnim(intent)
                                }
                            }
                            ANApiConstants.SESSION_OUT_CODE -> {
                                (activityContext as ANBaseActivity).logout()
                            }
                            else -> {
                                showToast(responseData.message)
                            }
                        }
                    }
                }
            })
    }


    /**
     * Calls loadMoreItems when the last adapter row is on screen. Example: 10 children, first
     * visible position 15 and 25 items gives 10 + 15 >= 25, so it fires. A position of -1, meaning
     * no laid-out rows, does not fire.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // This fires on every scroll event while the end is visible. The subclass therefore
            // guards against repeat calls with isLoading.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

    /**
     * Makes the activity's header container visible and hides its dotted menu. Both views are
     * looked up in the hosting activity, not in this fragment's layout.
     */
    fun setHeader() {
        (activityContext.findViewById<View>(R.id.header_container)).visibility = View.VISIBLE
        (activityContext.findViewById<View>(R.id.doted_menu)).visibility = View.GONE
    }

    private fun setListeners() {

    }

    override fun onClick(v: View) {

    }
}
