/*
 * Shows a paged list of rewards for one reward type and category from the rewards API, with
 * pull-to-refresh, loading of further pages on scroll, and a hashtag filter dialog. onCreate reads
 * the two ids, onViewCreated wires the swipe layout, layout manager and scroll listener, and
 * getRewards requests pageNumber; a non-empty success goes to setupRewards. setupRewards appends
 * to rewardDataList, adds to totalItemSize and advances pageNumber. The scroll listener compares
 * totalItemSize with the server's totalItemCount and checks the loading flag, so scrolling does
 * not start a second page request while one is pending. The last response's data feeds
 * showFilterDialog, whose apply button sends the loaded rewards, hashtags and chosen ids to a
 * filter result screen.
 */
package com.galronix.anaalaan.fragment.post

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANFilterGridAdapter
import com.galronix.anaalaan.adapter.ANRewardsAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANGetRewardsRequest
import com.galronix.anaalaan.api.response.rewards.ANGetRewardsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.startActivityWithAnim
import kotlinx.android.synthetic.main.fragment_rewards_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANRewardsListFragment : ANBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both ids are set in onCreate and sent on every request as rewardType and categoryId; they
     * stay null only when the fragment has no arguments.
     */
    private var rewardCategoryId: Int? = null // reward type
    private var rewardSubCategoryId: Int? = null // category type

    /**
     * Set by the scroll listener before a page request and cleared in setupRewards and in both
     * callbacks, so scroll events during a pending page do not request it again.
     */
    private var loading = false
    var isLoaded = false

    /**
     * Total count from the page info of the last successful response. Example: with 25 in total
     * and 10 per page, after two pages totalItemSize is 20 < 25, so another page loads; after the
     * third, 25 is not greater, so scrolling stops loading.
     */
    private var totalItemCount: Int = 0
    private var totalItemSize: Int = 0

    private var postsAdapter: ANRewardsAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Every reward loaded since the last reload or refresh; it is what the filter result screen
     * receives, so it holds only pages scrolled so far.
     */
    internal var rewardDataList = ArrayList<ANRewardsData>()

    /**
     * Next page to request: reset to 1 by reload and refresh, and incremented only after a
     * non-empty page is shown, so an empty or failed response leaves it unchanged and the next
     * scroll asks for the same page.
     */
    var pageNumber: Int = 1

    /**
     * Data of the latest successful response that had data; showFilterDialog does nothing while
     * this is null.
     */
    var rewardDataValue: ANGetRewardsResponse.Data? = null
    internal val hashTagIdArray = ArrayList<String>() // this is used for sending the data to filter result page

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rewards_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so with arguments present but a key absent
        // the id becomes 0, not null.
        arguments?.let {
            rewardCategoryId = it.getInt("REWARD_CATEGORY_ID")
        }
        arguments?.let {
            rewardSubCategoryId = it.getInt("REWARD_SUB_CATEGORY_ID")
        }
    }

    /**
     * Runs from onViewCreated, once the synthetic view references resolve; the layout manager must
     * exist before initScroller, which asserts it non-null.
     */
    private fun initView() {

        postsRecyclerViewPullRefresh.setOnRefreshListener(this)

        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        postsRecyclerView.layoutManager = linearLayoutManager

        postsRecyclerViewPullRefresh.setColorSchemeResources(
                R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color
        )

        initScroller()
    }

    private fun setupRewards(data: List<ANRewardsData>) {
        // The response list must be an ArrayList, or this cast fails. rewardDataList gathers every
        // page loaded, and totalItemSize keeps a running count across pages.
        rewardDataList.addAll(data)
        totalItemSize += data.size

        postsRecyclerView?.adapter = postsAdapter
        postsAdapter?.setPostData(data as ArrayList<ANRewardsData>)

        if (postsAdapter == null) {
            postsAdapter = ANRewardsAdapter(activityContext, ArrayList(rewardDataList))
            postsRecyclerView?.adapter = postsAdapter
            // Both "get it" actions open the same detail screen; onUpgrade only runs the
            // interface's default.
            postsAdapter!!.setClickListener(object : ANRewardsAdapter.OnItemClickListener {
                override fun onPressGEtItNow(data: ANRewardsData) {
                    super.onPressGEtItNow(data)
                    showRewardDetails(data)
                }

                override fun onClickGetItem(data: ANRewardsData) {
                    super.onClickGetItem(data)
                    showRewardDetails(data)
                }

                override fun onUpgrade(data: ANRewardsData) {
                    super.onUpgrade(data)
                }
            })
        }

        postsRecyclerViewPullRefresh?.isRefreshing = false
        loading = false
        no_data_layout?.visibility = View.GONE
        // Advanced only after rows are shown, so the next scroll asks for the following page.
        pageNumber++
    }

    /**
     * Opens the container activity on the rewards screen with the reward id, adding the user
     * reward id only when it is non-empty.
     */
    private fun showRewardDetails(data: ANRewardsData) {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(ANConstants.REWARD_ID, data.id)
        if (data.userRewardId != null && data.userRewardId!!.isNotEmpty()) {
            intent.putExtra(ANConstants.USER_REWARD_ID, data.userRewardId)
        }
        intent.putExtra("FRAGMENT_NAME", getString(R.string.rewards))
        intent.putExtra("FRAGMENT_ID", 24)
        intent.putExtra(ANConstants.REWARDS_NEW_PAGE, true)
        startActivity(intent)

        // update firebase

        if (data.name != null) {
            val analyticsEvent = hashMapOf<String, String>()
            analyticsEvent["tap_reward"] = data.name!!
            ANFireBaseAnalytics.trackEventValue("reward_name", analyticsEvent)
        }
    }

    /**
     * isReload resets paging and empties the adapter and list before the request; isRefresh skips
     * requestDidStart and requestDidFinish so a pull-to-refresh shows only the swipe spinner.
     * Scrolling calls getRewards(false), which appends the next page.
     */
    fun getRewards(isReload: Boolean, isRefresh : Boolean = false) {
        if (isReload) {
            pageNumber = 1
            totalItemSize = 0
            postsAdapter?.clearData()
            rewardDataList = ArrayList()
        }
        if (!isRefresh) {
            requestDidStart()
        }
        val getRewardsRequest = ANGetRewardsRequest()
        getRewardsRequest.page = pageNumber
        getRewardsRequest.rewardType = rewardCategoryId
        getRewardsRequest.categoryId = rewardSubCategoryId

        // Retrofit on Android delivers these callbacks on the main thread, so views are updated
        // directly, through safe calls.
        ANRetrofitClient.create(activityContext).getRewards(getRewardsRequest)
                .enqueue(object : Callback<ANGetRewardsResponse> {
                    override fun onResponse(call: Call<ANGetRewardsResponse>, response: Response<ANGetRewardsResponse>) {
                        // body() is null for non-success HTTP codes; then only the spinner and
                        // loading flag are reset, with no toast and no empty view.
                        val getRewardsResponse: ANGetRewardsResponse? = response.body()
                        if (!isRefresh) {
                            requestDidFinish()
                        }
                        postsRecyclerViewPullRefresh?.isRefreshing = false
                        loading = false
                        getRewardsResponse?.let {
                            when (it.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {
                                    // Updated before the rewards are checked, so the paging limit
                                    // follows each successful response, including empty ones.
                                    totalItemCount = it.page!!.totalCount!!

                                    // No data, null rewards and an empty list all go to
                                    // noDataList, which shows the empty view only on page 1,
                                    // keeping rows already loaded.
                                    if (it.data != null) {
                                        rewardDataValue = it.data!!
                                        if (it.data!!.rewards != null) {
                                            if (it.data!!.rewards!!.isNotEmpty()) {
                                                setupRewards(it.data!!.rewards!!)
                                            } else {
                                                noDataList()
                                            }
                                        } else {
                                            noDataList()
                                        }
                                    } else {
                                        noDataList()
                                    }
                                }
                                // The host activity must be an ANBaseActivity or this cast throws.
                                ANApiConstants.SESSION_OUT_CODE -> (activityContext as ANBaseActivity).logout()
                                else -> showToast(it.message)
                            }
                        }
                    }

                    // Network or parsing failure: busy states are cleared and the message shown;
                    // pageNumber is unchanged, so the next scroll retries the same page.
                    override fun onFailure(call: Call<ANGetRewardsResponse>, t: Throwable) {
                        if (!isRefresh) {
                            requestDidFinish()
                        }
                        postsRecyclerViewPullRefresh?.isRefreshing = false
                        loading = false
                        showToast(t.localizedMessage)
                    }

                })
    }

    /**
     * pageNumber still 1 means no page has been shown since the last reset.
     */
    fun noDataList() {
        if (pageNumber == 1) {
            no_data_layout?.visibility = View.VISIBLE
        }
    }

    private fun initScroller() {
        postsRecyclerView?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading && totalItemCount > totalItemSize) {
                    loading = true
                    getRewards(false)
                }
            }
        })
    }

    /**
     * Resets counters and drops the adapter reference so setupRewards builds a new one; the
     * RecyclerView keeps the old adapter until a non-empty first page arrives.
     */
    override fun onRefresh() {
        totalItemSize = 0
        postsAdapter = null
        rewardDataList = ArrayList()
        pageNumber = 1
        getRewards(false, true)
    }

    // Calls loadMoreItems once the end of the list has been scrolled into view
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
        /**
         * Visible children plus first visible position reaching itemCount means the last item is
         * on screen. Example: 10 items, first visible 4, 6 children gives 10 >= 10. The position
         * is -1 when nothing is laid out, which the second check skips. This fires on every scroll
         * event at the end, so loadMoreItems must guard itself.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if ((layoutManager.childCount + layoutManager.findFirstVisibleItemPosition() >= layoutManager.itemCount) && layoutManager.findFirstVisibleItemPosition() >= 0
            )
                loadMoreItems()
        }

        abstract fun loadMoreItems()
    }

    fun showFilterDialog() {
        // Nothing happens until a response has stored rewardDataValue.
        rewardDataValue?.let { rewardListDataValue ->
            val filterDialog = Dialog(activityContext)
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog.setContentView(R.layout.dialog_filter)
            filterDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Not cancelable, so back and outside taps do not close it; only the close icon and a
            // successful apply dismiss it.
            filterDialog.setCancelable(false)

            val windowManager = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val display = windowManager.defaultDisplay

            val size = Point()

            display.getSize(size)

            // Example: a 1080 x 1920 display gives a 1060 x 1840 dialog.
            val width = size.x - 20
            val height = size.y - 80

            val lp = WindowManager.LayoutParams()
            val window = filterDialog.window

            lp.copyFrom(window?.attributes)
            lp.width = width
            lp.height = height

            window?.attributes = lp

            val filterList: GridView = filterDialog.findViewById<View>(R.id.filterHashTag) as GridView

            filterDialog.findViewById<ImageView>(R.id.closeFilter).setOnClickListener {
                // call this to close the popup window
                filterDialog.dismiss()
            }

            // With null hashtags only the no-data text is shown and neither clear nor apply gets a
            // listener.
            if (rewardListDataValue.hashtags != null) {

                if (rewardListDataValue.hashtags.isNullOrEmpty()) {
                    filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.VISIBLE
                } else {
                    filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.GONE
                }
                val hashtags: ArrayList<HashTags> = rewardListDataValue.hashtags!!
                val gridAdapter = ANFilterGridAdapter(activityContext, hashtags)
                filterList.adapter = gridAdapter
                // Checking a tag gives apply the solid theme background; clear sets it back to
                // normal.
                gridAdapter.setOnTagCheckedListener {
                    filterDialog.findViewById<TextView>(R.id.apply).setBackgroundResource(R.drawable.button_solid_theme)
                }

                filterDialog.findViewById<TextView>(R.id.clearFilter).setOnClickListener {
                    val adapter = filterList.adapter
                    val itemCount = adapter.count

                    for (i in 0 until itemCount) {
                        // getChildAt indexes only views that are laid out, so positions without a
                        // child view are skipped; the adapter's checked positions are cleared
                        // for those.
                        val child = filterList.getChildAt(i)
                        if (child != null) {
                            val checkBox: CheckBox = child.findViewById(R.id.hash_tag_name)
                            checkBox.isChecked = false
                        }
                    }
                    // Apply reads only this set, so after clear apply sends nothing and the dialog
                    // stays open.
                    gridAdapter.checkedPositions.clear()

                    filterDialog.findViewById<TextView>(R.id.apply).setBackgroundResource(R.drawable.button_bg_normal)
                }

                filterDialog.findViewById<TextView>(R.id.apply).setOnClickListener {

                    // add data to array
                    hashTagIdArray.clear()
                    val adapter = filterList.adapter
                    val itemCount = adapter.count

                    // The adapter keeps each cell's checked state, also for cells that were
                    // scrolled off screen.
                    for (i in 0 until itemCount) {
                        if (gridAdapter.checkedPositions.contains(i)) {
                            // get values
                            hashTagIdArray.add(hashtags[i].id as String)
                        }
                    }

                    // check if any hash tag is checked
                    if (rewardListDataValue.hashtags != null) {
                        // With no tag checked, apply leaves the dialog open and starts nothing,
                        // though hashTagIdArray has been emptied.
                        if (hashTagIdArray.isNotEmpty()) {
                            filterDetailsPage(rewardDataList, rewardListDataValue.hashtags!!, hashTagIdArray)
                            filterDialog.dismiss()
                        }
                    }
                }

            } else {
                filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.VISIBLE
            }

            // open the pop up window
            if (!filterDialog.isShowing) {
                filterDialog.show()
            }
        }
    }

    /**
     * The ArrayList extras go through the Serializable overload of putExtra, so the reward and
     * hashtag elements must serialize when the intent is sent. The target is the container
     * activity's filter result screen.
     */
    internal fun filterDetailsPage(rewardDataList: ArrayList<ANRewardsData>, hashTagData: ArrayList<HashTags>, hashTagIdArray: ArrayList<String>) {

        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", getString(R.string.filter_result))
        intent.putExtra("FRAGMENT_ID", 33)
        intent.putExtra("FRAGMENT_ARG_REWARDS_DATA_LIST", rewardDataList)
        intent.putExtra("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
        intent.putExtra("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdArray)
        startActivityWithAnim(intent)
    }
}
