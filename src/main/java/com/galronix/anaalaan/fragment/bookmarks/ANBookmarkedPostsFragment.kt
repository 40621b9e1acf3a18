/*
 * Shows a paged, searchable list of bookmarked rewards fetched from the server, lets the user
 * switch the adapter's layout mode, and opens reward screens from item actions. onViewCreated sets
 * up the layout manager, listeners and scroll pagination, then loads the first page. getBookmark
 * enqueues a request for the current pageNumber and search text, and its callback passes the
 * rewards to setupBookmarkList or noDataList. Search changes and reloads reset the shared paging
 * fields, and requestGeneration makes callbacks from superseded requests return before they touch
 * the list.
 */
package com.galronix.anaalaan.fragment.bookmarks

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup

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

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANBookmarkedPostsFragment: ANBaseFragment() {

    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * The page the next request asks for; it advances only after a non-empty page has been shown.
     */
    var pageNumber = 1
    /**
     * Total item count reported by the server for the current query; it is compared with
     * totalItemSize to decide whether another page exists.
     */
    private var totalItemCount = 0
    /**
     * Running count of items received so far for the current query.
     */
    private var totalItemSize = 0
    /**
     * Set by the scroll listener so that repeated scroll events do not enqueue the same page
     * twice. A failure, a response or a displayed page clears it.
     */
    private var loading: Boolean = false
    /**
     * Incremented for every request. Each callback compares the value it captured with this one so
     * that only the newest request updates the list.
     */
    private var requestGeneration = 0
    private var bookmarkedListAdapter: ANMyBookmarkedListAdapter? = null
    var isLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookmarked_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
        initScroller()
        getBookmark()
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = RecyclerView.VERTICAL
        // initScroller dereferences linearLayoutManager with !!, so this must run first, as
        // onViewCreated arranges.
        requireView().findViewById<RecyclerView>(R.id.rewards_list).layoutManager = linearLayoutManager
    }

    private fun setListeners() {
        requireView().findViewById<RadioGroup>(R.id.grid_list_tab).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Both branches only switch the adapter's mode and redraw. Before the first page
                // arrives the adapter is null, so a tab change then has no effect.
                when (checkedId) {
                    R.id.show_grid -> {
                        bookmarkedListAdapter?.isList(true)
                        bookmarkedListAdapter?.notifyDataSetChanged()
                    }
                    R.id.show_list -> {
                        bookmarkedListAdapter?.isList(false)
                        bookmarkedListAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })
        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Non-empty text resets paging and drops the adapter, so page 1 of the new query
            // builds a fresh adapter. Cleared text only detaches the adapter and fetches nothing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val strText = s.toString()
                    pageNumber = 1
                    totalItemSize = 0
                    bookmarkedListAdapter = null
                    // A request is sent on every keystroke. requestGeneration lets only the
                    // response to the latest keystroke reach the list.
                    getBookmark(strText)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rewards_list).adapter = null
                }
            }
        })
    }

    private fun initScroller() {
        val recyclerViewReferral = requireView().findViewById<RecyclerView>(R.id.rewards_list)
        if (recyclerViewReferral != null) {
            recyclerViewReferral.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
                public override fun loadMoreItems() {
                    // Example: with totalItemCount 45 and 40 items received, the next page is
                    // requested. Once totalItemSize reaches 45, scrolling to the end does nothing.
                    if (!loading && totalItemCount > totalItemSize) {
                        loading = true
                        // Passes the current search text so that later pages continue the same
                        // query.
                        getBookmark(requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search).text.toString())
                    }
                }
            })
        }
    }

    /**
     * With isReload, all paging state is reset first, so the request asks for page 1 and its
     * result builds a new adapter.
     */
    fun getBookmark(queryString: String = "", isReload: Boolean = false) {
        if (isReload) {
            pageNumber = 1
            totalItemCount = 0
            totalItemSize = 0
            bookmarkedListAdapter = null
        }
        requestDidStart()
        // The pre-increment gives this request a number greater than that of every earlier
        // request.
        val generation = ++requestGeneration
        val request = ANGetBookmarkRewardsRequest()
        request.page = pageNumber
        request.search = queryString

        ANRetrofitClient.create(activityContext).getBookmarkedRewards(request)
            .enqueue(object : Callback<ANGetBookmarkedRewardsResponse> {
            override fun onFailure(call: Call<ANGetBookmarkedRewardsResponse>, t: Throwable) {
                this@ANBookmarkedPostsFragment.requestDidFinish()
                loading = false
                this@ANBookmarkedPostsFragment.showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANGetBookmarkedRewardsResponse>,
                response: Response<ANGetBookmarkedRewardsResponse>
            ) {
                this@ANBookmarkedPostsFragment.requestDidFinish()
                loading = false
                // A newer request may have started since this one, or the view may be gone. In
                // either case the result is discarded, because requireView would throw without a
                // view.
                if (generation != requestGeneration || this@ANBookmarkedPostsFragment.view == null) {
                    return
                }
                val responseData: ANGetBookmarkedRewardsResponse? = response.body()
                if (responseData != null) {
                    this@ANBookmarkedPostsFragment.requestDidFinish()
                    if (ANApiConstants.SUCCESS_CODE == responseData.statusCode) {
                        // A success response must carry page.totalCount, because the !! operators
                        // throw if it is missing.
                        totalItemCount = responseData.page!!.totalCount!!

                        val rewardDataList = responseData.data?.rewards

                        // An empty or missing list goes to noDataList, which only acts on page 1.
                        // An empty later page leaves the shown items unchanged.
                        if (rewardDataList != null && rewardDataList.isNotEmpty()) {
                            setupBookmarkList(rewardDataList)
                        } else {
                            noDataList()
                        }
                    } else if (ANApiConstants.SESSION_OUT_CODE == responseData.statusCode) {
                        (this@ANBookmarkedPostsFragment.activityContext as ANBaseActivity).logout()
                    } else {
                        this@ANBookmarkedPostsFragment.showToast(responseData.message)
                    }
                }
            }
        })
    }

    fun noDataList() {
        // pageNumber stays 1 until a non-empty page is displayed, so this case means nothing has
        // been shown for the current query.
        if (pageNumber == 1) {
            requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rewards_list).adapter = null
        }
    }

    private fun setupBookmarkList(rewardDataList: List<ANRewardsData>) {
        // Counts every item received, so that loadMoreItems can stop once the server total is
        // reached.
        totalItemSize += rewardDataList.size
        requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE

        // This runs before the null check, so a null adapter detaches any old one. The else branch
        // then attaches the new adapter.
        requireView().findViewById<RecyclerView>(R.id.rewards_list).adapter = bookmarkedListAdapter
        if (bookmarkedListAdapter != null) {
            // The cast requires the parsed list to actually be an ArrayList, otherwise it throws
            // ClassCastException.
            bookmarkedListAdapter!!.setPostData(rewardDataList as ArrayList<ANRewardsData>)
        } else {
            bookmarkedListAdapter = ANMyBookmarkedListAdapter(activityContext, rewardDataList as ArrayList<ANRewardsData>)
            requireView().findViewById<RecyclerView>(R.id.rewards_list)?.adapter = bookmarkedListAdapter
            bookmarkedListAdapter?.setAdapterCallback(object : ANMyBookmarkedListAdapter.OnClickListener {
                override fun onItemClick(model: ANRewardsData) {
                    val i = Intent(this@ANBookmarkedPostsFragment.activityContext, ANContainerActivity::class.java)
                    i.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                    i.putExtra("FRAGMENT_ID", 24)
                    i.putExtra(ANConstants.REWARD_ID, model.id)
                    startActivity(i)
                }

                override fun sendAsGift(model: ANRewardsData) {
                    val i = Intent(this@ANBookmarkedPostsFragment.activityContext, ANContainerActivity::class.java)
                    i.putExtra(ANConstants.REWARD_DETAILS_DATA, model as Serializable)
                    i.putExtra("FRAGMENT_NAME", resources.getString(R.string.send_reward_as_gift))
                    i.putExtra("FRAGMENT_ID", 8)
                    startActivity(i)
                }

                override fun useItNow(model: ANRewardsData) {
                    // The reward type chooses the destination screen. Type 1 passes the whole
                    // model with FRAGMENT_ID 7, type 2 passes it with 29, and type 3 passes only
                    // an id with 28. Any other type starts nothing.
                    when (model.rewardTypeId) {
                        1 -> {
                            val i = Intent(activityContext, ANContainerActivity::class.java)
                            i.putExtra(ANConstants.REWARD_DETAILS_DATA, model as Serializable)
                            i.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                            i.putExtra("FRAGMENT_ID", 7)
                            startActivity(i)
                        }
                        3 -> {
                            val i = Intent(activityContext, ANContainerActivity::class.java)
                            i.putExtra(ANConstants.REWARD_ID, model.id)
                            // the user's own reward id takes precedence when present
                            if (!model.userRewardId.isNullOrEmpty()) {
                                i.putExtra(ANConstants.REWARD_ID, model.userRewardId)
                            }
                            i.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                            i.putExtra("FRAGMENT_ID", 28)
                            startActivity(i)
                        }
                        2 -> {
                            val i = Intent(activityContext, ANContainerActivity::class.java)
                            i.putExtra(ANConstants.REWARD_DETAILS_DATA, model as Serializable)
                            i.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                            i.putExtra("FRAGMENT_ID", 29)
                            startActivity(i)
                        }
                    }
                }
            })
        }

        // A page has been shown, so the next one may be requested. For example, after page 1 is
        // displayed, pageNumber becomes 2.
        loading = false
        pageNumber++
    }

    // Calls loadMoreItems once the end of the list has been scrolled into view
    abstract class PaginationScrollListener : RecyclerView.OnScrollListener {

        var layoutManager: LinearLayoutManager

        constructor(layoutManager: LinearLayoutManager) {
            this.layoutManager = layoutManager
        }

        /**
         * Runs on every scroll event, including repeats while the end of the list stays visible.
         * loadMoreItems must guard against duplicate loads itself.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            // Example: 5 children visible, first visible position 15, 20 items in total: 5 + 15 >=
            // 20, so more items are requested. When nothing is laid out,
            // findFirstVisibleItemPosition returns -1, and the second condition blocks the call.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

    /**
     * A global flag set elsewhere asks for a full reload whenever this fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        if (ANConstants.REFRESH_MY_REWARD_VALID) {
            pageNumber = 1
            // Empties the old adapter's data before the reload replaces it with a new adapter.
            bookmarkedListAdapter?.clearData()
            getBookmark(requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search).text.toString(), true)
            // The flag is cleared right after the request is enqueued, without waiting for the
            // response, so a failed reload is not retried on the next resume.
            ANConstants.REFRESH_MY_REWARD_VALID = false
        }
    }

}
