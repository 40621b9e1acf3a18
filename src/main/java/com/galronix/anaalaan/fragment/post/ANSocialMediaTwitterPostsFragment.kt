/*
 * Shows a paginated, pull-to-refresh list of Twitter posts tied to one post, whose data comes in
 * through the fragment arguments. initView wires the layout manager, the refresh listener and a
 * scroll listener. Pages are fetched by getTwitterPost, and non-empty results go to setupPosts,
 * which creates or feeds the adapter and advances pageNumber. The fields loading, totalItemSize
 * and totalItemCount are shared between the network callbacks and the scroll listener to decide
 * whether another page may be requested.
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
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANSocialMediaTwitterPostsFragment : ANBaseFragment(),
        ANSocialMediaPostAdapter.OnClickSocialItem, SwipeRefreshLayout.OnRefreshListener {

    private var postsAdapter: ANSocialMediaPostAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Guards against overlapping page fetches; the scroll listener sets it before a request and
     * both callbacks and setupPosts clear it.
     */
    private var loading: Boolean = false
    /**
     * Running count of posts received across all pages, compared with totalItemCount to tell
     * whether more pages exist.
     */
    private var totalItemSize = 0
    /**
     * Next page to request: it starts at 1, rises only after a non-empty page arrives, and
     * onRefresh resets it.
     */
    var pageNumber = 1
    /**
     * Total post count reported by the server in page.totalCount on each successful response.
     */
    private var totalItemCount = 0
    private var postData: ANPostData? = null
    var isLoaded = false
    var userData: ANUserData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_posts_details_social, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val postData = it.getSerializable("FRAGMENT_ARG_POST_DATA")
            if (postData != null) {
                // getTwitterPost dereferences postData with !!, so this argument must be present
                // before any fetch.
                this.postData = postData as ANPostData
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).setOnRefreshListener(this)


        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.postsRecyclerView).layoutManager = linearLayoutManager
        // The same color is given four times so the refresh spinner shows a single color.
        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color)
        // Must run after linearLayoutManager is assigned, because initScroller passes it with !!.
        initScroller()
        ANFireBaseAnalytics.trackScreen(activityContext, "feed_detail_twitter")
    }

    private fun setupPosts(twitterPost: List<ANSocialMediaData>) {
        // A response can arrive after the view is destroyed; returning here keeps the requireView
        // calls below from throwing.
        if (view == null) return
        totalItemSize += twitterPost.size
        // An existing adapter takes the new page through setPostData, otherwise the elvis branch
        // builds one; the cast needs the runtime list to be a java.util.ArrayList or it throws
        // ClassCastException.
        postsAdapter?.setPostData(twitterPost as ArrayList<ANSocialMediaData>)
                ?: let {
                    postsAdapter = ANSocialMediaPostAdapter(activityContext, twitterPost as ArrayList<ANSocialMediaData>, this)
                    requireView().findViewById<RecyclerView>(R.id.postsRecyclerView).adapter = postsAdapter
                    postsAdapter!!.setClickSocial(this)
                }
        loading = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh).isRefreshing = false
        requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE
        // For example, after page 1 is shown pageNumber becomes 2, so the next scroll-triggered
        // fetch asks for page 2.
        pageNumber++
    }

    fun getTwitterPost(needProgress: Boolean) {
        isLoaded = true
        val postRequest = ANPostRequest()
        postRequest.page = pageNumber
        postRequest.postId = postData!!.postId


        // A refresh passes false because the swipe spinner already shows progress.
        if (needProgress) {
            requestDidStart()
        }
        ANRetrofitClient.create(activityContext).getTwitterPosts(postRequest).enqueue(object : Callback<ANSocialMediaPostResponse> {

            override fun onFailure(call: Call<ANSocialMediaPostResponse>, t: Throwable) {
                loading = false
                // Uses view?. because the fragment's view may be gone by the time the call fails.
                view?.findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh)?.isRefreshing = false
                if (needProgress) {
                    requestDidFinish()
                }
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANSocialMediaPostResponse>, response: Response<ANSocialMediaPostResponse>) {
                loading = false
                view?.findViewById<SwipeRefreshLayout>(R.id.postsRecyclerViewPullRefresh)?.isRefreshing = false


                if (needProgress) {
                    requestDidFinish()
                }
                // Retrofit gives a null body for unsuccessful HTTP responses, and then nothing
                // beyond clearing the spinner happens.
                val postResponse = response.body()
                postResponse?.let { thePostResponse ->

                    when (thePostResponse.statusCode) {
                        // success
                        ANApiConstants.SUCCESS_CODE -> {
                            thePostResponse.page.let {
                                // Throws if page or totalCount is missing from a success response.
                                totalItemCount = it!!.totalCount!!
                            }
                            thePostResponse.data?.let {
                                it.posts?.let { twitterData ->
                                    if (twitterData.isNotEmpty()) {
                                        setupPosts(twitterData)
                                    } else {
                                        // An empty page does not advance pageNumber, and
                                        // noDataList only acts on the first page.
                                        noDataList()
                                    }

                                } ?: kotlin.run {

                                    noDataList()
                                }
                            } ?: kotlin.run {
                                noDataList()
                            }
                        }
                        // session no longer valid, log the user out
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(thePostResponse.message)
                        }
                    }
                }
            }
        })
    }

    fun noDataList() {
        // On later pages an empty result leaves the already loaded list visible instead of showing
        // the empty layout.
        if (pageNumber == 1) {
            if (view?.findViewById<LinearLayout>(R.id.no_data_layout) != null) {
                view?.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE

            }
        }
    }

    private fun initScroller() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.postsRecyclerView)

        recyclerView?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {

            override fun loadMoreItems() {
                if (!loading) {
                    // For example, with totalItemCount 45 and two pages of 20 loaded (40), page 3
                    // is fetched; once 45 are loaded, no further request is made.
                    if (totalItemCount > totalItemSize) {
                        // This is set before the request so that repeated onScrolled callbacks
                        // during the call don't start a second fetch. The response callbacks clear it.
                        loading = true
                        getTwitterPost(true)
                    }
                }
            }
        })
    }

    override fun blockReport(socialData: ANSocialMediaData) {
        // Forwards to the inherited blockReport with the post author's id, which must be non-null.
        blockReport(socialData.userId!!)
    }

    /**
     * Removes that user's items from the list; it does nothing before the first page has created
     * the adapter.
     */
    fun removeBlockedUserComment(userId: String) {
        if (postsAdapter != null) {
            postsAdapter!!.removeItem(userId)
        }
    }

    /** Calls [loadMoreItems] once the last item of the list becomes visible. */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Example: 6 visible children starting at position 14 with 20 items gives 6 + 14 >=
            // 20, so loadMoreItems runs.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // This holds on every scroll event while the end is visible, so the caller relies on
            // loading to drop repeats.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                // findFirstVisibleItemPosition returns -1 when no item is visible, for example on
                // an empty list, so no load is attempted.
                if (firstVisibleItemPosition >= 0) {
                    loadMoreItems()
                }
            }
        }

        abstract fun loadMoreItems()

    }

    override fun onRefresh() {
        totalItemSize = 0
        // Dropping the adapter makes setupPosts build a fresh one, replacing the old list instead
        // of appending page 1 to it.
        postsAdapter = null
        pageNumber = 1
        // Passes false since the SwipeRefreshLayout's own spinner is already showing.
        getTwitterPost(false)

    }


    override fun userImageClick(post: ANSocialMediaData) {
        userProfile(post.userId!!)
    }

    private fun userProfile(userId: String) {
        userData = ANUserData()
        userData!!.id = userId
        val profileFragment = ANUsersProfileFragment()
        val bundle = Bundle()
        // The profile screen receives only the user id inside a new ANUserData, which is also kept
        // in the userData field.
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
        profileFragment.arguments = bundle

        val fragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        // add rather than replace keeps this fragment underneath, and the back-stack entry lets
        // Back return to it.
        fragmentTransaction.add(R.id.container, profileFragment, "showUsersProfile").addToBackStack("showUsersProfile").commit()

    }

}
