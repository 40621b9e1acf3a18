/*
 * Posts are fetched one page at a time by pageNumber. The scroll listener asks for the next page
 * only while no call is in flight and fewer posts are shown than the server's total count.
 * loadFirstPage resets the paging state and cancels any running call. getPosts records its call in
 * postsCall, so a reply from a superseded call is ignored. The first reply of a load builds
 * ANMyPostsAdapter with its advertisements, and later replies append posts. The latest successful
 * reply also supplies the hashtags for the filter dialog, whose Apply hands the posts loaded so
 * far and the chosen hashtag ids to ANContainerActivity.
 */
package com.galronix.anaalaan.fragment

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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.activity.ANHomeActivity
import com.galronix.anaalaan.adapter.ANFilterGridAdapter
import com.galronix.anaalaan.adapter.ANMyPostsAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.api.response.posts.ANRewardPointsResponse
import com.galronix.anaalaan.fragment.discussion.ANDiscussionsFragment
import com.galronix.anaalaan.fragment.filter.ANPostFilterDetailsFragment
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.startActivityWithAnim

import kotlinx.android.synthetic.main.dialog_filter.*
import kotlinx.android.synthetic.main.fragment_home.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The home feed: pages of posts with advertisements between them, pull to refresh, and a hashtag
 * filter. Likes, shares and opening a post, its likes or an ad are handled as on the filter page.
 */
class ANHomeFragment : ANPostFilterDetailsFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Data of the most recent successful page with content; its hashtags feed the filter dialog.
     */
    private var postListDataValue: ANPostResponse.Data? = null
    /**
     * True only until the first batch of a load is shown; setPostData passes it to the list
     * animation.
     */
    private var isInitialLoad = false
    /**
     * Keeps page requests from overlapping: it is set before a request and cleared when its reply
     * or failure arrives.
     */
    private var loading = false
    /**
     * The server's total post count from the last successful reply; paging stops once
     * totalItemSize reaches it.
     */
    private var totalItemCount: Int = 0
    /**
     * Posts received so far in this load, with ads not counted. With a total of 25 and pages of
     * 10, a third page is requested at 20 and none after 25.
     */
    private var totalItemSize: Int = 0
    /**
     * The next page to request, counted from 1.
     */
    private var pageNumber: Int = 1
    private val hashTagIdArray: ArrayList<String> = ArrayList()
    /**
     * Every post shown in this load, later handed to the filter page; reload assigns a new list.
     */
    private var postDataList: ArrayList<ANPostData> = ArrayList()
    /**
     * The only call whose reply may change the screen; replies of any other call are dropped.
     */
    private var postsCall: Call<ANPostResponse>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The filter page shows its empty state when it has no list; the feed shows it only for an
        // empty first page.
        no_data_layout.visibility = View.GONE
        postsListPullRefresh.setOnRefreshListener(this)
        postsListPullRefresh.setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color)
        // loadMoreItems may fire many times while scrolling; the loading flag keeps it to one
        // request at a time.
        postsList.addOnScrollListener(object : ANDiscussionsFragment.PaginationScrollListener(postsList.layoutManager as LinearLayoutManager) {
            override fun loadMoreItems() {
                if (!loading && totalItemCount > totalItemSize) {
                    loading = true
                    // Later pages load without the progress overlay.
                    getPosts(true)
                }
            }
        })
        // Discussions replace the feed in the home container, as the other tabs do.
        showDiscussions.setOnClickListener {
            (activityContext as ANHomeActivity).run {
                discussionsSelected()
                changeFragment(discussionsFragment!!, "ANDiscussionsFragment", false)
            }
        }
        ANFireBaseAnalytics.trackScreen(activityContext, "feeds")
        // The first load shows the progress overlay; pull to refresh later uses the swipe spinner
        // instead.
        loadFirstPage(true)
    }

    /**
     * Starts again from page 1; dropping the adapter makes setPostData build a new one.
     */
    private fun loadFirstPage(needProgress: Boolean) {
        // The cancelled call's onFailure still runs, but it stops at the postsCall check because
        // getPosts below replaces postsCall first.
        postsCall?.cancel()
        isInitialLoad = true
        loading = true
        pageNumber = 1
        postsAdapter = null
        totalItemSize = 0
        postDataList = ArrayList()
        getPosts(needProgress)
    }

    private fun getPosts(needProgress: Boolean) {
        val request = ANBaseRequest()
        request.setPage(pageNumber)
        if (needProgress)
            // Each requestDidStart is matched by requestDidFinish in the reply or the failure,
            // which is why those run before the stale-call check.
            requestDidStart()

        val postsRequest = ANRetrofitClient.create(activityContext).getPosts(request)
        postsCall = postsRequest
        postsRequest.enqueue(object : Callback<ANPostResponse> {
            override fun onFailure(call: Call<ANPostResponse>, t: Throwable) {
                if (needProgress)
                    requestDidFinish()
                // A reply to a cancelled or replaced call must not touch the state of the current
                // load.
                if (call !== postsCall) return
                // Uses ?. because the view may already be destroyed when the reply arrives.
                postsListPullRefresh?.isRefreshing = false
                loading = false
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANPostResponse>, response: Response<ANPostResponse>) {
                if (needProgress)
                    requestDidFinish()
                if (call !== postsCall) return
                postsListPullRefresh?.isRefreshing = false
                loading = false

                response.body()?.run {
                    when (statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            totalItemCount = page!!.totalCount!!
                            data?.let {
                                postListDataValue = it
                                val posts = it.postData ?: ArrayList()
                                val ads = it.advertisementData ?: ArrayList()
                                // A page with only advertisements still counts as data and
                                // advances the page.
                                if (posts.isNotEmpty() || ads.isNotEmpty()) {
                                    setPostData(posts, ads)
                                    // The page advances only here, so a failure or an empty page
                                    // leaves the same page to be requested again.
                                    pageNumber++
                                } else
                                    noDataList()
                            } ?: noDataList()
                        }

                        // An expired session logs the user out through the base activity.
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }

                        else -> {
                            // Any other status shows the server's message.
                            showToast(message)
                        }
                    }
                }
            }
        })
    }

    /**
     * An empty reply clears the list and shows the empty state only on page 1; an empty later page
     * keeps the posts already shown.
     */
    private fun noDataList() {
        if (pageNumber == 1) {
            postsList?.adapter = null
            no_data_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * The first page (or the first after a refresh) builds the adapter with its advertisements;
     * later pages append their posts.
     */
    private fun setPostData(posts: ArrayList<ANPostData>, ads: ArrayList<ANPostResponse.AdvertisementData>) {
        // Hides the empty state that an earlier empty first page may have shown.
        no_data_layout?.visibility = View.GONE
        postDataList.addAll(posts)
        // Only posts count toward totalItemSize, which is compared with the server total for
        // paging.
        totalItemSize += posts.size

        postsAdapter?.run {
            // Later pages append only their posts; their advertisements are not passed to the
            // adapter.
            addData(posts)
        } ?: run {
            postsAdapter = ANMyPostsAdapter(activityContext, ads, posts)
            postsList?.adapter = postsAdapter
            // The fragment itself takes the item clicks through the click handlers it gets from
            // the filter page base.
            postsAdapter!!.setOnClickItem(this)
        }

        // The animation is told whether this is the first batch of the load.
        postsList?.let { ANUtils.animateRecyclerBottomAnimation(activityContext, it, isInitialLoad) }
        isInitialLoad = false
    }

    /**
     * Pull to refresh restarts without the progress overlay, since the swipe spinner already
     * shows.
     */
    override fun onRefresh() = loadFirstPage(false)

    /**
     * Reloads the feed (the home screen calls it after an advertisement was viewed).
     */
    fun refresh() = loadFirstPage(true)

    /**
     * Fetches the user's points and reward count for the home screen's side menu.
     */
    fun rewardCountWithPoints() {
        // Runs apart from the feed paging, and each reply updates the side menu through
        // ANHomeActivity.
        ANRetrofitClient.create(activityContext).rewardCountWithPoints().enqueue(object : Callback<ANRewardPointsResponse> {
            override fun onFailure(call: Call<ANRewardPointsResponse>, t: Throwable) {
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANRewardPointsResponse>, response: Response<ANRewardPointsResponse>) {
                response.body()?.run {
                    when (statusCode) {
                        // A success reply without data leaves the menu unchanged.
                        ANApiConstants.SUCCESS_CODE -> data?.let { (activityContext as ANHomeActivity).setRewardsData(it) }
                        ANApiConstants.SESSION_OUT_CODE -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(message)
                    }
                }
            }
        })
    }

    override fun clickOnPost(postData: ANPostData, postPosition: Int) {
        super.clickOnPost(postData, postPosition)
        // The tap is logged after the base handling; posts without a title are not logged.
        postData.title?.let { ANFireBaseAnalytics.trackEventValue("feed_name", hashMapOf("tap_feed_regular" to it)) }
    }

    override fun clickOnAdd(advertisementData: ANPostResponse.AdvertisementData) {
        super.clickOnAdd(advertisementData)
        advertisementData.title?.let { ANFireBaseAnalytics.trackEventValue("feed_name", hashMapOf("tap_feed_ad" to it)) }
    }

    /**
     * Public entry point for the home screen's filter icon.
     */
    fun setFilterIconDialog() = showFilterDialog()

    /**
     * The hashtags come from the last page response, so before any page has loaded (or without
     * hashtags) this does nothing. Applying with at least one hashtag checked opens the filter page with the posts
     * loaded so far.
     */
    private fun showFilterDialog() {
        val hashTagData = postListDataValue?.hashtags ?: return
        val filterDialog = Dialog(activityContext)
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        filterDialog.setContentView(R.layout.dialog_filter)
        filterDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable, so only the close button, or Apply with a selection, dismisses it.
        filterDialog.setCancelable(false)

        val display = (activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(filterDialog.window?.attributes)
        // For example, a 1080x1920 screen gives a 1060x1840 dialog.
        lp.width = size.x - 20
        lp.height = size.y - 80
        filterDialog.window?.attributes = lp

        filterDialog.closeFilter.setOnClickListener { filterDialog.dismiss() }
        // The empty message shows when the last page came with an empty hashtag list.
        filterDialog.no_hash_tag_data.visibility = if (hashTagData.isEmpty()) View.VISIBLE else View.GONE

        val filterGridAdapter = ANFilterGridAdapter(activityContext, hashTagData)
        filterDialog.filterHashTag.adapter = filterGridAdapter
        filterGridAdapter.setOnTagCheckedListener {
            // Apply is highlighted whenever the adapter reports a checked tag; only Clear sets it
            // back to normal.
            filterDialog.apply.setBackgroundResource(R.drawable.button_solid_theme)
        }

        // The cells that currently have a view; the adapter keeps the checked state of the others.
        val checkBoxes = { (0 until filterDialog.filterHashTag.childCount).map { filterDialog.filterHashTag.getChildAt(it).findViewById<CheckBox>(R.id.hash_tag_name) } }
        filterDialog.clearFilter.setOnClickListener {
            // Unchecks the visible boxes and empties the adapter's positions, so recycled cells
            // also show unchecked.
            checkBoxes().forEach { it.isChecked = false }
            filterGridAdapter.checkedPositions.clear()
            filterDialog.apply.setBackgroundResource(R.drawable.button_bg_normal)
        }
        filterDialog.apply.setOnClickListener {
            hashTagIdArray.clear()
            // Sorting keeps the ids in grid order; checking 4 and then 1 gives the ids of items 1
            // and 4.
            filterGridAdapter.checkedPositions.sorted().forEach { hashTagIdArray.add(hashTagData[it].id as String) }
            // With nothing checked, Apply leaves the dialog open.
            if (hashTagIdArray.isNotEmpty()) {
                val `in` = Intent(activityContext, ANContainerActivity::class.java)
                `in`.putExtra("FRAGMENT_NAME", getString(R.string.filter_result))
                `in`.putExtra("FRAGMENT_ID", 31)
                // The filter page gets only the posts loaded so far, not the whole feed.
                `in`.putExtra("FRAGMENT_ARG_POST_DATA_LIST", postDataList)
                `in`.putExtra("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
                `in`.putExtra("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdArray)
                startActivityWithAnim(`in`)
                filterDialog.dismiss()
            }
        }
        filterDialog.show()
    }
}
