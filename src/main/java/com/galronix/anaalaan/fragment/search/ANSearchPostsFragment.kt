/*
 * Searches posts as the user types and shows the results in a paged list. Each non-empty text
 * change resets paging and calls searchPosts, which cancels any pending call, sends an
 * ANSearchRequest for pageNumber and appends the returned posts to the adapter. The scroll
 * listener calls searchPosts again for the next page while the server's total count is above the
 * number of items loaded. The text watcher, the scroll listener and the Retrofit callback share
 * loading, pageNumber, totalItemCount and totalItemSize. Views are looked up through
 * requireView(), so setup runs from onViewCreated, and the pending call is cancelled when the view
 * is destroyed.
 */
package com.galronix.anaalaan.fragment.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANSearchPostsListAdapter
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANSearchRequest
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.wang.avi.AVLoadingIndicatorView

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANSearchPostsFragment : ANBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * True while a next-page request started by the scroll listener is in flight. It keeps
     * repeated scroll events from sending the same page twice.
     */
    private var loading = false
    /**
     * Total number of matches reported by the server in the last response, or 0 when it gave none.
     */
    private var totalItemCount = 0
    /**
     * Number of posts appended so far for the current search text. Paging stops once this reaches
     * totalItemCount.
     */
    private var totalItemSize = 0
    /**
     * Page to ask for next. It is reset to 1 on each new search text and raised after each
     * non-empty page.
     */
    private var pageNumber = 1


    private var postsSearchAdapter: ANSearchPostsListAdapter? = null
    /**
     * Holds the latest non-empty search text, so the scroll listener can ask for more pages of
     * that same query.
     */
    var searchString: String? = null
    /**
     * The last enqueued call, kept so a newer search or onDestroyView can cancel it.
     */
    private var searchRequest: Call<ANPostResponse>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_posts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        // Cancelling here means the callback's onFailure sees isCanceled and returns before it
        // touches the view.
        searchRequest?.cancel()
        super.onDestroyView()
    }

    /**
     * Only stops the refresh spinner; pulling to refresh sends no new search.
     */
    override fun onRefresh() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

    private fun initScroller() {
        val recyclerViewPost = requireView().findViewById<RecyclerView>(R.id.post_search_list)
        if (recyclerViewPost != null) {
            // linearLayoutManager is non-null here only because initViews creates it before it
            // calls initScroller.
            recyclerViewPost.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {
                    // Example: totalCount 45 and two pages of 20 loaded gives 45 > 40, so page 3
                    // is requested. Once 45 are loaded, no more requests are sent. A totalCount of
                    // 0 never pages.
                    if (!loading && totalItemCount > totalItemSize) {
                        loading = true
                        searchPosts(searchString)
                    }
                }
            })
        }
    }


    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = LinearLayoutManager.VERTICAL

        val recyclerViewPost = requireView().findViewById<RecyclerView>(R.id.post_search_list)
        recyclerViewPost.layoutManager = linearLayoutManager

        postsSearchAdapter = ANSearchPostsListAdapter(activityContext, arrayListOf())
        postsSearchAdapter?.setListener(object: ANSearchPostsListAdapter.ItemClickListener {
            override fun onItemClick(dataAN: ANPostData) {
                val intent = Intent(activityContext, ANContainerActivity::class.java)
                intent.putExtra("FRAGMENT_NAME", "")
                intent.putExtra("FRAGMENT_ID", 10)
                // The tapped post is passed as a Serializable extra, together with the fragment
                // name and id extras, to the container activity.
                intent.putExtra("FRAGMENT_ARG_POST_DATA", dataAN as Serializable)
                this@ANSearchPostsFragment.startActivity(intent)
            }
        })
        recyclerViewPost.adapter = postsSearchAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setColorSchemeResources(R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color)

        // Listeners and the scroller are set up last, after the layout manager and adapter exist.
        setListeners()
        initScroller()

    }


    private fun setListeners() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)


        // Implement text change listener
        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text starts from page 1 with a zeroed loaded count. Clearing the
                // box empties the list and sends no request.
                if (charSequence.toString().isNotEmpty()) {
                    // Request change
                    pageNumber = 1
                    totalItemSize = 0
                    // searchPosts takes the text as an argument, so searchString being set only
                    // afterwards does not affect this request.
                    searchPosts(charSequence)
                    searchString = charSequence?.toString()
                } else {
                    postsSearchAdapter?.cleardata()
                    searchString = ""
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Asks for page pageNumber of results for the given text; page 1 replaces the list.
     */
    private fun searchPosts(charSequence: CharSequence?) {

        // Only one call is kept alive. A new keystroke or page request drops the earlier one, so
        // stale results are never appended.
        if (searchRequest != null) {
            searchRequest!!.cancel()
        }

        val loadingIndicator = requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)
        loadingIndicator.visibility = View.VISIBLE
        // Page 1 replaces the list, and later pages add to it.
        if (pageNumber == 1) postsSearchAdapter?.cleardata()

        val searchReq = ANSearchRequest()
        searchReq.page = pageNumber
        searchReq.search = charSequence.toString()
        searchRequest = ANRetrofitClient.create(activityContext).postSearch(searchReq)
        searchRequest!!.enqueue(object : Callback<ANPostResponse> {
            override fun onFailure(call: Call<ANPostResponse>, t: Throwable) {
                // A cancelled call was replaced or the view is gone, so its state is left to the
                // newer request.
                if (call.isCanceled) return
                loading = false
                // After onDestroyView, view is null and requireView() would throw.
                if (view == null) return
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator).visibility = View.GONE
            }
            override fun onResponse(call: Call<ANPostResponse>, responseTag: Response<ANPostResponse>?) {
                // The response is dropped when the view is gone, but loading is still reset.
                if (view == null) {
                    loading = false
                    return
                }

                requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator).visibility = View.GONE

                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                }

                loading = false
                if (responseTag != null) {
                    val response = responseTag.body()
                    if (response != null) {
                        // This is read before the posts are checked, so even an empty page updates
                        // the total used by the scroll guard.
                        totalItemCount = response.page?.totalCount ?: 0
                        response.let {
                            response.data?.let {
                                // Posts are appended only when the page is non-empty and the
                                // search box still has text. Only then do the loaded count and
                                // page advance.
                                response.data?.postData?.let { posts ->
                                    if (posts.isNotEmpty() && requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).getText()?.length!! > 0) {
                                        postsSearchAdapter?.addData(posts)
                                        totalItemSize += posts.size
                                        pageNumber++
                                    } else {
                                        // Otherwise an emptied list is passed to addData, and
                                        // pageNumber and totalItemSize stay unchanged.
                                        posts.clear()
                                        postsSearchAdapter?.addData(posts)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Scroll listener that asks for more items
     * once the end of the post search list is reached.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // Example: 10 children visible from position 30 with 40 items gives 40 >= 40, so
            // loading is triggered. This fires on every scroll at the end, which is why the caller
            // guards with loading.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        /**
         * Called on each scroll event that reaches the end of the list. Implementers decide
         * whether a request is actually needed.
         */
        abstract fun loadMoreItems()
    }
}
