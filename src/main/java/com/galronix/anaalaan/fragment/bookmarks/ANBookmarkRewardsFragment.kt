/*
 * Shows the user's bookmarked rewards as a paged, searchable list that can switch between two
 * layouts. getBookmark builds a request from pageNumber and searchString and sends it through
 * Retrofit. A successful answer either goes to setupBookmarkList, which fills or creates the
 * adapter and advances the page, or to noDataList. The nested scroll listener asks for the next
 * page once the last row is visible. Typing in the search box, a return after onPause, and the
 * first view creation each restart from page one. currentRequest makes sure only the newest
 * request's callback touches this state.
 */
package com.galronix.anaalaan.fragment.bookmarks

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANMyBookmarkedListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANGetBookmarkRewardsRequest
import com.galronix.anaalaan.api.response.bookmark.ANGetBookmarkedRewardsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.wang.avi.AVLoadingIndicatorView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANBookmarkRewardsFragment : ANBaseFragment() {
    private var linearLayoutManager: LinearLayoutManager? = null
    private var bookmarkedListAdapter: ANMyBookmarkedListAdapter? = null
    /**
     * The last layout choice, kept so that an adapter created later starts in the same mode.
     */
    private var isList = false
    /**
     * Guard that stops the scroll listener, which fires on every scroll event at the bottom, from
     * sending overlapping page requests.
     */
    private var loading = false
    private var isPause = false
    /**
     * Total number of matching rewards as reported by the server; compared with totalItemSize to
     * decide whether more pages exist.
     */
    private var totalItemCount = 0
    /**
     * Number of rewards received so far for the current search.
     */
    private var totalItemSize = 0
    /**
     * Page to request next, starting at 1; setupBookmarkList increments it after each non-empty
     * page.
     */
    private var pageNumber = 1
    private var searchString = ""
    /**
     * Identity of the latest request; callbacks from any earlier request compare against it and
     * return early.
     */
    private var currentRequest: ANGetBookmarkRewardsRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bookmarked_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before initScroller, because the scroll listener takes
        // linearLayoutManager with a non-null assertion.
        initViews()
        setListeners()
        initScroller()
        getBookmark(true)
        activityContext.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rewards_list).apply {
            layoutManager = linearLayoutManager
        }
    }

    private fun setListeners() {
        requireView().findViewById<RadioGroup>(R.id.grid_list_tab).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.show_grid -> {
                    bookmarkedListAdapter?.isList(true)
                    bookmarkedListAdapter?.notifyDataSetChanged()
                    // When no adapter exists yet, only this flag is updated, and it is applied
                    // once the next adapter is built.
                    isList = true
                }
                R.id.show_list -> {
                    bookmarkedListAdapter?.isList(false)
                    bookmarkedListAdapter?.notifyDataSetChanged()
                    isList = false
                }
            }
        }

        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every keystroke sends a new request, and no debounce is applied; the currentRequest
            // check in the callbacks keeps only the newest response.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                pageNumber = 1
                totalItemSize = 0
                // Dropping the adapter makes the next successful response build a fresh list
                // instead of feeding results into the old one.
                bookmarkedListAdapter = null
                if (s.toString().isNotEmpty()){
                    searchString = s.toString()
                    getBookmark()
                }else{
                    searchString = ""
                    getBookmark()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun initScroller() {
        requireView().findViewById<RecyclerView?>(R.id.rewards_list)?.addOnScrollListener(
            object : PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {
                    // For example, with 45 matches on the server and 40 loaded, another page is
                    // requested; at 45 of 45 nothing happens.
                    if (!loading && totalItemCount > totalItemSize) {
                        loading = true
                        getBookmark()
                    }
                }
            }
        )
    }

    fun getBookmark(isReload: Boolean = false) {
        // A reload clears the current rows and resets the counters, so the first response builds a
        // new adapter for page 1.
        if (isReload) {
            pageNumber = 1
            totalItemCount = 0
            totalItemSize = 0
            bookmarkedListAdapter?.setPostData(ArrayList())
            bookmarkedListAdapter = null
        }

        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator).visibility =
            View.VISIBLE

        val getBookmarkRewardsRequest = ANGetBookmarkRewardsRequest()
        getBookmarkRewardsRequest.page = pageNumber
        getBookmarkRewardsRequest.search = searchString
        // This is stored before enqueue, so any request still in flight is treated as stale from
        // this point on.
        currentRequest = getBookmarkRewardsRequest

        ANRetrofitClient.create(activityContext)
            .getBookmarkedRewards(getBookmarkRewardsRequest).enqueue(
                object : Callback<ANGetBookmarkedRewardsResponse> {
                    override fun onFailure(
                        call: Call<ANGetBookmarkedRewardsResponse>,
                        t: Throwable
                    ) {
                        // Returning before loading is cleared keeps a superseded call from
                        // releasing the guard held by the live request.
                        if (currentRequest !== getBookmarkRewardsRequest) return
                        loading = false
                        // The answer can arrive after the fragment's view has been destroyed, and
                        // requireView would then throw.
                        if (view == null) return
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)
                            ?.visibility = View.GONE
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(
                        call: Call<ANGetBookmarkedRewardsResponse>,
                        response: Response<ANGetBookmarkedRewardsResponse>
                    ) {
                        if (currentRequest !== getBookmarkRewardsRequest) return
                        loading = false
                        if (view == null) return
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)
                            ?.visibility = View.GONE
                        val getAllRewardsResponse = response.body()
                        // A null body, for example on an HTTP error status, produces no visible
                        // change beyond hiding the indicator.
                        if (getAllRewardsResponse != null) when (getAllRewardsResponse.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                totalItemCount = getAllRewardsResponse.page!!.totalCount!!
                                val rewards = getAllRewardsResponse.data?.rewards
                                // An empty or missing list does not advance pageNumber, so a later
                                // scroll would ask for the same page again.
                                if (rewards != null) {
                                    if (rewards.isNotEmpty()){
                                        setupBookmarkList(rewards)
                                    } else {
                                        noDataList()
                                    }
                                } else {
                                    noDataList()
                                }
                            }
                            // the session is no longer valid
                            ANApiConstants.SESSION_OUT_CODE -> {
                                (activityContext as ANBaseActivity).logout()
                            }
                            else -> showToast(getAllRewardsResponse.message)
                        }
                    }
                }
            )
    }

    fun noDataList() {
        // Only an empty first page switches to the no-data layout; an empty later page leaves the
        // rows already shown in place.
        if (pageNumber == 1) {
            requireView().findViewById<RelativeLayout>(R.id.data_layout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.no_data_layout)?.visibility =
                View.VISIBLE
        }
    }

    private fun setupBookmarkList(rewards: List<ANRewardsData>) {
        // With a total of 45 and 20 rows per page, the first response leaves totalItemSize at 20
        // and pageNumber at 2, and the third leaves 45 and 4.
        totalItemSize += rewards.size
        requireView().findViewById<RelativeLayout?>(R.id.data_layout)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout?>(R.id.no_data_layout)?.visibility = View.GONE
        // This assigns whatever adapter is currently held; after a reset that is null, which
        // detaches the old list until the new adapter is set below.
        requireView().findViewById<RecyclerView>(R.id.rewards_list).adapter =
            bookmarkedListAdapter

        if (bookmarkedListAdapter != null) {
            bookmarkedListAdapter!!.setPostData(rewards as ArrayList<ANRewardsData>)
        } else {
            bookmarkedListAdapter = ANMyBookmarkedListAdapter(activityContext, rewards as ArrayList<ANRewardsData>)
            bookmarkedListAdapter?.isList(isList)
            requireView().findViewById<RecyclerView?>(R.id.rewards_list)?.adapter =
                bookmarkedListAdapter
            bookmarkedListAdapter?.setAdapterCallback(object : ANMyBookmarkedListAdapter.OnClickListener {
                override fun useItNow(data: ANRewardsData) {
                    // The reward type selects the destination screen passed as FRAGMENT_ID: type 1
                    // opens 7, type 3 opens 28, type 2 opens 29. Any other type does nothing.
                    when (data.rewardTypeId) {
                        1 -> {
                            val intent = Intent(activityContext, ANContainerActivity::class.java)
                            intent.putExtra(ANConstants.REWARD_DETAILS_DATA, data)
                            intent.putExtra(
                                "FRAGMENT_NAME", resources.getString(
                                    R.string.my_rewards_title
                                )
                            )
                            intent.putExtra("FRAGMENT_ID", 7)
                            startActivity(intent)
                        }
                        3 -> {
                            val intent = Intent(activityContext, ANContainerActivity::class.java)
                            intent.putExtra(ANConstants.REWARD_ID, data.id)
                            // The same key is written again, so a non-empty userRewardId replaces
                            // the reward id that was put on the line above.
                            if (!data.userRewardId.isNullOrEmpty())
                                intent.putExtra(ANConstants.REWARD_ID, data.userRewardId)
                            intent.putExtra(
                                "FRAGMENT_NAME", resources.getString(
                                    R.string.my_rewards_title
                                )
                            )
                            intent.putExtra(
                                "FRAGMENT_ID",
                                28
                            )
                            startActivity(intent)
                        }
                        2 -> {
                            val intent = Intent(activityContext, ANContainerActivity::class.java)
                            // Types 1 and 2 pass the whole reward object, while type 3 passes only
                            // an id.
                            intent.putExtra(ANConstants.REWARD_DETAILS_DATA, data)
                            intent.putExtra(
                                "FRAGMENT_NAME", resources.getString(
                                    R.string.my_rewards_title
                                )
                            )
                            intent.putExtra(
                                "FRAGMENT_ID",
                                29
                            )
                            startActivity(intent)
                        }
                    }
                }

                override fun sendAsGift(data: ANRewardsData) {
                    // The gift screen always receives the full reward object under FRAGMENT_ID 8,
                    // whatever the reward's type.
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra(ANConstants.REWARD_DETAILS_DATA, data)
                    intent.putExtra(
                        "FRAGMENT_NAME",
                        resources.getString(R.string.send_reward_as_gift)
                    )
                    intent.putExtra(
                        "FRAGMENT_ID",
                        8
                    )
                    startActivity(intent)
                }

                override fun onItemClick(data: ANRewardsData) {
                    // A plain row tap always opens screen 24 with only the reward id, whatever the
                    // reward's type.
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra(
                        "FRAGMENT_NAME", resources.getString(
                            R.string.my_rewards_title
                        )
                    )
                    intent.putExtra(
                        "FRAGMENT_ID",
                        24
                    )
                    intent.putExtra(ANConstants.REWARD_ID, data.id)
                    startActivity(intent)
                }

            })
        }

        // The paging guard in loadMoreItems is also cleared when each answer to the current request arrives.
        loading = false
        // The next scroll-triggered request asks for the following page with the same
        // searchString.
        pageNumber++
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        super.onResume()
        // The first resume comes before any pause and skips this, because onViewCreated has
        // already loaded page 1. After that, every return to the foreground reloads from the first
        // page.
        if (isPause){
            getBookmark(true)
        }
    }

    /**
     * Calls loadMoreItems when the list is scrolled to its end. The caller's loadMoreItems has to
     * deal with repeated calls, because this class does not deduplicate them.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // With 5 visible rows starting at position 15 and 20 rows in total, 5 + 15 >= 20
            // triggers a load. The check on the first position excludes the -1 that the layout
            // manager returns when no row is visible.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }
}
