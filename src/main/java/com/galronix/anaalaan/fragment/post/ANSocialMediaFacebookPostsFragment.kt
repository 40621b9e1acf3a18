/*
 * Shows a paginated list of social media posts for the post record passed in the fragment
 * arguments, with each page fetched through a Retrofit call. onCreate reads that record, and
 * initView wires pull-to-refresh and a scroll listener. Each successful, non-empty response goes
 * through setupPosts, which updates the adapter and advances pageNumber. Inside this class,
 * getFacebookPost is started only by the scroll listener, which needs no request in flight and a
 * server total above the items received so far, and by onRefresh, which resets those counters to
 * page 1. Tapping an author adds a profile fragment on the back stack.
 */
package com.galronix.anaalaan.fragment.post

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
import com.galronix.anaalaan.adapter.post.ANSocialMediaPostAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANPostRequest
import com.galronix.anaalaan.api.response.posts.ANSocialMediaPostResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.models.ANSocialMediaData
import com.galronix.anaalaan.models.ANUserData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANSocialMediaFacebookPostsFragment : ANBaseFragment(), ANSocialMediaPostAdapter.OnClickSocialItem,
    SwipeRefreshLayout.OnRefreshListener{

    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Stops page requests from overlapping: the scroll listener sets it before fetching, and the
     * response, the failure and setupPosts all clear it.
     */
    private var loading = false
    /**
     * Running count of posts received across pages. With a server total of 25 and pages of 10, it
     * is 20 after two pages, so 20 < 25 allows a third load; after that it reaches 25 and loading
     * stops.
     */
    private var totalItemSize = 0
    /**
     * Server total taken from the page info of the latest successful response.
     */
    private var totalItemCount = 0
    private var postsAdapter: ANSocialMediaPostAdapter? = null
    private var postData: ANPostData? = null
    /**
     * Next page to request. It is incremented only in setupPosts, so an empty or failed response
     * asks for the same page again next time.
     */
    var pageNumber = 1
    var userData:ANUserData? = null
    var isLoaded = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_posts_details_social, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getFacebookPost dereferences postData with !!, so this argument must be set before any
        // fetch.
        arguments?.let {
            if (it.getSerializable("FRAGMENT_ARG_POST_DATA") != null) {
                postData = it.getSerializable("FRAGMENT_ARG_POST_DATA") as ANPostData
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).setOnRefreshListener(
            this
        )
       linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = RecyclerView.VERTICAL
       requireView().findViewById<RecyclerView>(R.id.postsRecyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color)
        // Must follow the layout manager setup, because the listener is built with
        // linearLayoutManager!!.
        initScroller()
        ANFireBaseAnalytics.trackScreen(activityContext, "feed_detail_facebook")
    }

    private fun setupPosts(posts: List<ANSocialMediaData>) {
        totalItemSize += posts.size
        // An existing adapter gets only this page's posts through setPostData. After onRefresh the
        // adapter is null, so a new one is built and replaces the old one on the RecyclerView.
        if (postsAdapter != null) {
            postsAdapter?.setPostData(posts as ArrayList<ANSocialMediaData>)
        } else {
            postsAdapter = ANSocialMediaPostAdapter(activityContext, posts as ArrayList<ANSocialMediaData>, this)
            requireView().findViewById<RecyclerView>(R.id.postsRecyclerView).adapter = postsAdapter
            postsAdapter?.setClickSocial(this)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).isRefreshing = false
        requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE
        loading = false
        pageNumber++
    }

    fun getFacebookPost(needProgress: Boolean) {
        isLoaded = true
        val request = ANPostRequest()
        request.page = pageNumber
        request.postId = postData!!.postId
        // Scroll loads pass true. Refresh passes false because the swipe spinner already shows
        // progress.
        if(needProgress) {
            requestDidStart()
        }
        ANRetrofitClient.create(activityContext).getFacebookPosts(request).enqueue(object :
            Callback<ANSocialMediaPostResponse> {
            override fun onResponse(
                call: Call<ANSocialMediaPostResponse>,
                response: Response<ANSocialMediaPostResponse>
            ) {
               if(needProgress) {
                   requestDidFinish()
               }
                loading = false
                // The callback can arrive after the view is destroyed, and requireView would then
                // throw. The progress and loading resets above still run first.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).isRefreshing = false
                if (response.body() != null) {
                    val status = response.body()
                    // 10000: success, 30000: session expired
                    if (ANApiConstants.SUCCESS_CODE == status?.statusCode) {
                        // Updated on every successful page, so later scroll checks compare against
                        // the latest total.
                        totalItemCount = status.page?.totalCount!!
                        status.data?.posts?.let {
                            if (it.isEmpty()) {
                                // An empty or missing list leaves pageNumber unchanged and shows
                                // the empty state only on the first page.
                                noDataList()
                            } else {
                                setupPosts(it)
                            }
                        } ?: kotlin.run {
                            noDataList()
                        }
                    } else if (ANApiConstants.SESSION_OUT_CODE == status?.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        // Any other status shows the server message. A null body only stops the
                        // refresh spinner.
                        showToast(status?.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANSocialMediaPostResponse>, t: Throwable) {
                if(needProgress) {
                    requestDidFinish()
                }
                loading = false
                // Uses safe calls because the view may already be gone when the failure arrives.
                view?.findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh)?.isRefreshing = false
                showToast(t.localizedMessage)
            }



        })
    }

    fun noDataList() {
        // An empty page after the first leaves the posts already shown in place.
        if (pageNumber == 1) {
            requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
        }
    }



    private fun initScroller() {
        val rv = requireView().findViewById<RecyclerView>(R.id.postsRecyclerView)

        rv?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                // Both conditions must hold, because onScrolled fires again on every scroll event
                // while the list sits at the bottom.
                if (!loading && totalItemCount > totalItemSize) {
                    loading = true
                    getFacebookPost(true)
                }
            }
        })
    }

    /**
     * Calls loadMoreItems when the last visible row reaches the end of the adapter. Example: 10
     * items, first visible 6 and 4 children gives 6 + 4 = 10 >= 10, so it fires. The >= 0 check
     * skips the -1 that findFirstVisibleItemPosition returns when nothing is visible.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

    /**
     * Passes only the author's id to the base class handler.
     */
    override fun blockReport(socialData: ANSocialMediaData) {
        blockReport(socialData.userId!!)
    }

    fun removeBlockedUserComment(userId: String) {
        // Does nothing if no page has loaded yet.
        postsAdapter?.removeItem(userId)
    }

    override fun onRefresh() {
        // Clears the counters so the next response is treated as page 1. An empty refresh result
        // therefore shows the no-data layout.
        totalItemSize = 0
        postsAdapter = null
        pageNumber = 1
        getFacebookPost(false)
    }

    override fun userImageClick(post: ANSocialMediaData) {
        userProfile(post.userId!!)
    }

    /**
     * The profile gets an ANUserData with only its id set. The fragment is added on top of the
     * container, not replacing it, and placed on the back stack so Back returns to this list.
     */
    private fun userProfile(userId: String) {
        userData = ANUserData()
        userData?.id = userId
        val fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
        fragment.arguments = bundle
        activityContext.supportFragmentManager.beginTransaction()
            .add(
                R.id.container,
                fragment,
                "showUsersProfile"
            )
            .addToBackStack("showUsersProfile")
            .commit()
    }
}
