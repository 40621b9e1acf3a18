/*
 * Shows the user's valid rewards as a paged list that the user can switch between grid and list
 * display. After the view is created, the fragment sets up the RecyclerView's layout manager, the
 * radio listener and the end-of-list scroll listener, then requests page 1. Each successful reply
 * goes through setupRewards, which appends the page to one adapter and advances pageNumber.
 * Scrolling to the end asks for the next page only while the server's total is larger than the
 * number of items received. The fields loading, pageNumber, totalItemCount and totalItemSize carry
 * this paging state between calls. Tapping an item opens ANContainerActivity with the reward's ids
 * as extras.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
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
import com.galronix.anaalaan.adapter.ANRewardsListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.response.rewards.ANGetValidRewardsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.rewards.ANRewardsData

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANMyRewardsValidFragment : ANBaseFragment() {
    private var linearLayoutManager: LinearLayoutManager? = null
    private var rewardsListAdapter: ANRewardsListAdapter? = null
    /**
     * Stops the scroll listener from requesting another page while a request is running; both
     * callbacks reset it to false.
     */
    private var loading = false
    /**
     * Next page to request. It starts at 1 and goes up by one for each non-empty page passed to
     * setupRewards.
     */
    private var pageNumber = 1
    /**
     * Total number of rewards reported by the server in page.totalCount.
     */
    private var totalItemCount: Int = 0
    /**
     * Number of rewards received so far, summed across pages.
     */
    private var totalItemSize: Int = 0
    /**
     * Records whether the latest getRewards call was a reload; setupRewards uses it to pick how
     * the radio group and adapter are synced.
     */
    private var isReloaded = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rewards_valid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before initScroller, because the scroll listener dereferences
        // linearLayoutManager with !!.
        this.initViews()
        this.setListeners()
        this.initScroller()
        this.getRewards()
    }

    private fun initViews() {
        this.linearLayoutManager = LinearLayoutManager(activityContext)
        this.linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        val rv = requireView().findViewById<RecyclerView>(R.id.rewards_list)
        rv.layoutManager = this.linearLayoutManager
    }

    private fun setListeners() {
        // show_grid passes true to isList and show_list passes false; the adapter is redrawn in
        // both cases.
        requireView().findViewById<RadioGroup>(R.id.grid_list_tab).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.show_grid -> {
                    this.rewardsListAdapter?.isList(true)
                    this.rewardsListAdapter?.notifyDataSetChanged()
                }
                R.id.show_list -> {
                    this.rewardsListAdapter?.isList(false)
                    this.rewardsListAdapter?.notifyDataSetChanged()
                }
            }
        }
        // On first creation the adapter is still null, so the listener this triggers and the two
        // calls below do nothing; setupRewards applies the checked button once data arrives.
        requireView().findViewById<RadioGroup>(R.id.grid_list_tab).check(R.id.show_grid)
        this.rewardsListAdapter?.isList(true)
        this.rewardsListAdapter?.notifyDataSetChanged()
    }

    private fun initScroller() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rewards_list)
        rv?.addOnScrollListener(object :
            PaginationScrollListener(this.linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading) {
                    // For example, with a total of 25 and 20 rewards loaded, page 2 is requested;
                    // once 25 are loaded, no more requests are made.
                    if (totalItemCount > totalItemSize) {
                        // Set before the request so the repeated onScrolled calls near the end
                        // don't enqueue the same page twice; the reply clears it.
                        loading = true
                        getRewards()
                    }
                }
            }
        })
    }

    /**
     * A reload resets all paging counters and drops the adapter, so setupRewards builds a new one
     * instead of appending.
     */
    fun getRewards(isReload: Boolean = false) {
        this.isReloaded = isReload
        if (isReload) {
            this.pageNumber = 1
            this.totalItemCount = 0
            this.totalItemSize = 0
            this.rewardsListAdapter = null
        }
        // Paired with requestDidFinish in both onResponse and onFailure.
        this.requestDidStart()
        val request = ANBaseRequest()
        request.page = this.pageNumber
        ANRetrofitClient.create(this.activityContext).getValidRewards(request).enqueue(object :
            Callback<ANGetValidRewardsResponse> {
            override fun onResponse(
                call: Call<ANGetValidRewardsResponse>,
                response: Response<ANGetValidRewardsResponse>
            ) {
                this@ANMyRewardsValidFragment.requestDidFinish()
                this@ANMyRewardsValidFragment.loading = false
                val resp = response.body()
                // A missing body, for example on a non-2xx reply, ends here silently, with loading
                // already cleared.
                resp ?: return
                this@ANMyRewardsValidFragment.requestDidFinish()
                when (resp.statusCode) {
                    ANApiConstants.SUCCESS_CODE -> {
                        // Stops if the view has been destroyed, because the steps below use
                        // requireView.
                        this@ANMyRewardsValidFragment.view ?: return
                        // A success reply must include page.totalCount; the !! throws if it is
                        // absent.
                        this@ANMyRewardsValidFragment.totalItemCount = resp.page!!.totalCount!!
                        // A missing or empty reward list shows the empty state through noDataList.
                        resp.data?.rewards?.run {
                            ANConstants.IS_CLAIM_RATE_UPDATED = false
                            if (this.isNotEmpty()) {
                                this@ANMyRewardsValidFragment.setupRewards(this)
                            } else {
                                this@ANMyRewardsValidFragment.noDataList()
                            }
                        } ?: this@ANMyRewardsValidFragment.noDataList()
                    }
                    ANApiConstants.SESSION_OUT_CODE -> {
                        (this@ANMyRewardsValidFragment.activityContext as ANBaseActivity).logout()
                    }
                    else -> {
                        this@ANMyRewardsValidFragment.showToast(resp.message)
                    }
                }
            }

            override fun onFailure(call: Call<ANGetValidRewardsResponse>, t: Throwable) {
                this@ANMyRewardsValidFragment.requestDidFinish()
                this@ANMyRewardsValidFragment.loading = false
                this@ANMyRewardsValidFragment.showToast(t.localizedMessage)
            }
        })
    }

    /**
     * The empty state is shown only for page 1, so an empty later page leaves the items already
     * loaded in place.
     */
    fun noDataList() {
        if (pageNumber == 1) {
            requireView().findViewById<RecyclerView>(R.id.rewards_list)?.adapter = null
            val noData = requireView().findViewById<LinearLayout>(R.id.no_data_layout)
            noData?.visibility = View.VISIBLE
        }
    }

    private fun setupRewards(rewards: List<ANRewardsData>) {
        // This running count is compared with totalItemCount in the scroll listener to decide
        // whether more pages exist.
        totalItemSize += rewards.size
        requireView().findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE
        val rv = requireView().findViewById<RecyclerView>(R.id.rewards_list)
        rv?.adapter = this.rewardsListAdapter
        if (this.rewardsListAdapter != null) {
            // Later pages go to the existing adapter. The cast needs the runtime list to be an
            // ArrayList.
            this.rewardsListAdapter?.setPostData(rewards as ArrayList<ANRewardsData>)
        } else {
            this.rewardsListAdapter =
                ANRewardsListAdapter(this.activityContext, rewards as ArrayList<ANRewardsData>)
            val rv = requireView().findViewById<RecyclerView>(R.id.rewards_list)
            rv?.adapter = this.rewardsListAdapter
            // onItemClick and useItNow build the same intent with FRAGMENT_ID 24, while sendAsGift
            // passes the whole reward with FRAGMENT_ID 8.
            this.rewardsListAdapter?.setAdapterCallback(object :
                ANRewardsListAdapter.OnClickListener {
                override fun onItemClick(data: ANRewardsData) {
                    // These shared flags are reset before the next screen opens.
                    ANConstants.REWARD_RATE_UPDATED = false
                    ANConstants.IS_CLAIM_RATE_UPDATED = false
                    ANConstants.IS_TICKET_PURCHASED = false
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                    intent.putExtra("FRAGMENT_ID", 24)
                    intent.putExtra(ANConstants.REWARD_ID, data.id)
                    // The user reward id is added only when it is non-empty, so the receiving
                    // screen may get REWARD_ID alone.
                    if (!data.userRewardId.isNullOrEmpty())
                        intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
                    intent.putExtra(ANConstants.REWARDS_VALID_PAGE, true)
                    startActivity(intent)
                }

                override fun useItNow(data: ANRewardsData) {
                    ANConstants.REWARD_RATE_UPDATED = false
                    ANConstants.IS_CLAIM_RATE_UPDATED = false
                    ANConstants.IS_TICKET_PURCHASED = false
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                    intent.putExtra("FRAGMENT_ID", 24)
                    intent.putExtra(ANConstants.REWARD_ID, data.id)
                    if (!data.userRewardId.isNullOrEmpty())
                        intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
                    intent.putExtra(ANConstants.REWARDS_VALID_PAGE, true)
                    startActivity(intent)
                }

                override fun sendAsGift(data: ANRewardsData) {
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    // The cast requires ANRewardsData to implement Serializable and fails at
                    // runtime otherwise.
                    intent.putExtra(ANConstants.REWARD_DETAILS_DATA, data as Serializable)
                    if (!data.userRewardId.isNullOrEmpty())
                        intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
                    intent.putExtra(
                        "FRAGMENT_NAME",
                        resources.getString(R.string.send_reward_as_gift)
                    )
                    intent.putExtra("FRAGMENT_ID", 8)
                    startActivity(intent)
                }
            })
        }
        this.loading = false
        // Runs only after a non-empty page, so an empty reply leaves the page number unchanged.
        this.pageNumber += 1
        // After a reload the radio selection follows the adapter's list flag; otherwise the current
        // radio selection is pushed to the adapter.
        if (isReloaded && !this.rewardsListAdapter!!.getList()) {
            requireView().findViewById<RadioGroup>(R.id.grid_list_tab).check(R.id.show_list)
            this.rewardsListAdapter?.isList(false)
            this.rewardsListAdapter?.notifyDataSetChanged()
        } else {
            val tab = requireView().findViewById<RadioGroup>(R.id.grid_list_tab)
            // For example, when show_list is checked this passes false; any other checked button
            // passes true.
            this.rewardsListAdapter?.isList(tab.checkedRadioButtonId != R.id.show_list)
            this.rewardsListAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // When the shared refresh flag is set, paging restarts at page 1 and the adapter's data is
        // cleared. The flag is then reset so this runs only once per request.
        if (ANConstants.REFRESH_MY_REWARD_VALID) {
            pageNumber = 1
            rewardsListAdapter?.clearData()
            ANConstants.REFRESH_MY_REWARD_VALID = false
        }
    }

    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            // For example, 5 visible children, a first visible position of 15 and 20 items gives
            // 20 >= 20, which triggers a load. A position of -1, which means no items are laid
            // out, is excluded. The listener can fire on many scroll events near the end, so
            // loadMoreItems must guard against repeats.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        /**
         * The fragment implements this and requests the next page only when no request is running
         * and more items remain.
         */
        abstract fun loadMoreItems()
    }
}
