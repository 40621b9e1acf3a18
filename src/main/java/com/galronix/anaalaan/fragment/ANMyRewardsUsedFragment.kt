/*
 * Shows the user's used rewards as a vertical list that loads one page at a time from the
 * used-rewards endpoint. onViewCreated sets up the layout manager, then the scroll listener, then
 * requests page 1. Each scroll to the end asks for the next page, but only while no request is in
 * flight and fewer items are held than the server's total. Successful responses go to
 * setupRewards, which builds the adapter on the first non-empty page, hands later pages to it and
 * advances pageNumber. The paging state in pageNumber, loading, totalItemCount and totalItemSize
 * is shared by these steps and reset by getRewards(true).
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANUsedRewardsAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.rewards.ANReviewRewardRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.rewards.ANGetUsedRewardsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.rewards.ANRewardsData
import kotlinx.android.synthetic.main.fragment_my_used_rewards.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANMyRewardsUsedFragment : ANBaseFragment(){

    private var linearLayoutManager: LinearLayoutManager? = null
    private var rewardsListAdapter: ANUsedRewardsAdapter? = null
    /**
     * Page to request next. It starts at 1 and only setupRewards advances it, so an empty or
     * failed response leaves the same page to be asked for again.
     */
    var pageNumber = 1
    private var loading = false
    /**
     * Server-reported total from the page block of the last successful response.
     */
    private var totalItemCount = 0
    /**
     * Rewards received so far across all pages; paging stops once this reaches totalItemCount.
     * Example: a total of 25 with pages of 10 gives 10, 20, then 25, after which loadMoreItems
     * fetches nothing.
     */
    private var totalItemSize = 0
    var isLoaded = false


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_used_rewards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Must run after initViews, because the listener takes linearLayoutManager with !! and
        // would throw if it were still null.
        initScroller()
        getRewards()
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        rewards_list?.layoutManager = linearLayoutManager
    }

    private fun initScroller() {
        // The listener fires on every scroll event while the end is visible, so the loading flag
        // is what stops several requests for the same page.
        rewards_list?.addOnScrollListener(object :
            ANMyRewardsValidFragment.PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading) {
                    if (totalItemCount > totalItemSize) {
                        // Cleared again once the request returns.
                        loading = true
                        getRewards()
                    }
                }
            }
        })
    }

    /**
     * With isReload true, paging starts again from page 1 and the adapter reference is dropped, so
     * setupRewards builds a fresh adapter instead of passing rows to the old one.
     */
    fun getRewards(isReload: Boolean = false) {
        if (isReload){
            pageNumber = 1
            totalItemCount = 0
            totalItemSize = 0
            rewardsListAdapter = null
        }
        requestDidStart()
        val rewardsListingRequest = ANBaseRequest()
        rewardsListingRequest.setPage(pageNumber)
        ANRetrofitClient.create(activityContext).getUsedRewards(rewardsListingRequest).enqueue(object : Callback<ANGetUsedRewardsResponse> {
            override fun onFailure(call: Call<ANGetUsedRewardsResponse>, t: Throwable) {
                requestDidFinish()
                loading = false
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANGetUsedRewardsResponse>, response: Response<ANGetUsedRewardsResponse>) {
                requestDidFinish()
                // Cleared on every response, error codes included, so the next scroll to the end
                // can try again.
                loading = false
                response.body()?.let { responseData ->
                    requestDidFinish()
                    when (responseData.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // This is the fragment's field, not the local of the same name inside
                            // the scroll listener.
                            totalItemCount = responseData.page!!.totalCount!!
                            responseData.data?.let {data ->
                                total_used_points?.text = data.usedPoints
                                // Null and empty rewards both end in noDataList, which changes the
                                // screen only on the first page.
                                data.rewards?.let { rewards ->
                                    if (rewards.isNotEmpty()) {
                                        setupRewards(rewards)
                                    }else {
                                        noDataList()
                                    }
                                } ?: noDataList()
                            }?: noDataList()
                        }
                        // The session has ended on the server side, so the host activity logs the
                        // user out.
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

    fun noDataList() {
        // On later pages an empty result leaves the rows already shown in place; only page 1 swaps
        // the list for the empty-state layout.
        if (pageNumber == 1) {
            rewards_list?.adapter = null
            no_data_layout?.visibility = View.VISIBLE
        }
    }

    private fun setupRewards(rewards: List<ANRewardsData>) {
        totalItemSize += rewards.size
        // Detaches the adapter the list currently holds when no adapter is kept, for example after
        // a reload cleared rewardsListAdapter, before a new one is attached below.
        if (rewardsListAdapter == null) rewards_list?.adapter = rewardsListAdapter
        when (rewardsListAdapter) {
            null -> {
                no_data_layout?.visibility = View.GONE
                // The cast requires the response list to be an ArrayList at runtime; any other
                // List type throws ClassCastException here.
                rewardsListAdapter = ANUsedRewardsAdapter(activityContext, rewards as ArrayList<ANRewardsData>)
                rewards_list?.adapter = rewardsListAdapter
                rewardsListAdapter?.setAdapterCallaback(object :
                    ANUsedRewardsAdapter.OnClickListener {
                    override fun onItemClick(data: ANRewardsData) {
                        // Opens the container activity with the reward id, the user reward id only
                        // when it is non-empty, and a flag marking the used-rewards page as the
                        // origin.
                        val intent = Intent(activityContext, ANContainerActivity::class.java)
                        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                        intent.putExtra("FRAGMENT_ID", 24)
                        intent.putExtra(ANConstants.REWARD_ID, data.id)
                        if (!data.userRewardId.isNullOrEmpty())
                            intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
                        intent.putExtra(ANConstants.REWARDS_USED_PAGE, true)
                        startActivity(intent)
                    }
                    override fun rateNow(data: ANRewardsData, f: Float) {

                    }
                })

            }
            else -> {
                // Later pages are passed to the existing adapter instead of replacing it.
                rewardsListAdapter?.setPostData(rewards as ArrayList<ANRewardsData>)
            }
        }
        loading = false
        // Advanced only after rows are applied, so the next request asks for the page after the
        // one just shown.
        pageNumber++
    }

    /**
     * Posts a reward review. On success it shows the server message and sets the shared
     * ANConstants.REFRESH_MY_REWARD_VALID flag. Other status codes show the message only when it
     * is non-null, and a session-out code logs the user out.
     */
    private fun postReView(rewardsDetailsRequest: ANReviewRewardRequest) {
        ANRetrofitClient.create(activityContext)
            .posRewardReview(rewardsDetailsRequest).enqueue(object : Callback<ANBaseResponse> {
                override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANBaseResponse>,
                    response: Response<ANBaseResponse>
                ) {
                    response.body()?.let { responseData ->
                        when (responseData.statusCode) {
                            ANApiConstants.SUCCESS_CODE -> {
                                showToast(responseData.message)
                                ANConstants.REFRESH_MY_REWARD_VALID = true
                            }
                            ANApiConstants.SESSION_OUT_CODE -> {
                                (activityContext as ANBaseActivity).logout()
                            }
                            else -> {
                                responseData.message?.let { message ->
                                    showToast(message)
                                }
                            }
                        }
                    }
                }
            })
    }

   /**
    * Scroll listener that calls loadMoreItems whenever the last laid-out row reaches the end of
    * the adapter's items.
    */
   abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int, dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            // Example: 10 items, 5 child views and a first visible position of 5 give 5 + 5 >= 10,
            // so it fires. The position is -1 when no item is laid out, and the second check rules
            // that case out.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }
}
