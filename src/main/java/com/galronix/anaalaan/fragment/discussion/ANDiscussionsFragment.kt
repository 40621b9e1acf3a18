/*
 * Loads discussions from the server one page at a time into a RecyclerView, and supports list/grid
 * switching, pull-to-refresh, liking, opening a discussion, and filtering by hashtag through a
 * dialog that passes the selection to another screen. onCreate registers a local broadcast
 * receiver. onViewCreated then calls initViews, which sets up the layout manager, swipe, radio and
 * scroll listeners, and then initDiscussion, which resets paging and calls getDiscussions. A
 * successful response is appended through setDiscussionData, which creates the adapter on the
 * first page and calls addData on later pages. The fields pageNumber, totalItemCount,
 * totalItemSize and loading are shared by the scroll listener and the network callbacks to decide
 * when the next page is requested.
 */
package com.galronix.anaalaan.fragment.discussion

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANDiscussionsListAdapter
import com.galronix.anaalaan.adapter.ANFilterGridAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANDiscussionRequest
import com.galronix.anaalaan.api.response.discussion.ANDiscussionListResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.ANVerticalSpaceItemDecoration
import com.galronix.anaalaan.utils.startActivityWithAnim

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANDiscussionsFragment : ANBaseFragment(), SwipeRefreshLayout.OnRefreshListener, ANDiscussionsListAdapter.ClickDiscussion {

    /**
     * Data block of the last successful response, stored even when its list is empty; its hashtags
     * feed the filter dialog, which does nothing until this is set.
     */
    private var discussionListDataValue: ANDiscussionListResponse.Data? = null
    var isLoaded = false
    /**
     * True from a fresh start or refresh until the first page is appended; setDiscussionData
     * passes it to the list animation and then clears it.
     */
    private var isInitialLoad = false
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set by the scroll listener before it requests the next page and cleared in both network
     * callbacks, so repeated scroll events don't send duplicate requests.
     */
    private var loading = false
    /**
     * Total item count reported in the server's page info; it is compared with totalItemSize to
     * decide whether more pages exist.
     */
    private var totalItemCount: Int = 0
    /**
     * Number of items appended so far across all pages.
     */
    private var totalItemSize: Int = 0
    /**
     * Next page to request. It starts at 1 and advances only after a non-empty page, so after
     * pages 1 and 2 load it is 3.
     */
    private var pageNumber: Int = 1
    /**
     * Kept so that an adapter recreated after a refresh starts in the mode the user last picked.
     */
    private var isList: Boolean = true
    private var discussionsListAdapter: ANDiscussionsListAdapter? = null

    var discussionData: ANDiscussionData? = null
    /**
     * Adapter position of the discussion last opened through clickDiscussion; the comment-removed
     * broadcast redraws this row.
     */
    private var discussionPosition = 0
    /**
     * Hashtag ids chosen in the filter dialog; it is cleared and rebuilt on each Apply.
     */
    internal val hashTagIdArray: ArrayList<String> = ArrayList()
    /**
     * Every discussion loaded so far; it is handed to the filter result screen.
     */
    internal var discussionDataList: java.util.ArrayList<ANDiscussionData>? = ArrayList()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discussions, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver lives from onCreate to onDestroy, longer than the view, so the adapter
        // calls inside it use safe calls and do nothing while no adapter exists.
        broadCastRegister()
    }

    private fun broadCastRegister() {
        // One receiver is registered for two actions; the single unregisterReceiver in onDestroy
        // removes it for both.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_DISCUSSION_UPDATE))
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT))
    }

    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ANConstants.BROADCAST_DISCUSSION_UPDATE -> {
                    // The update broadcast must carry an ANDiscussionData extra under
                    // DISCUSSION_DATA, otherwise this non-null cast throws.
                    val data = intent.getSerializableExtra(ANConstants.DISCUSSION_DATA) as ANDiscussionData
                    discussionsListAdapter?.updateDiscussion(data)
                }
                ANConstants.BROADCAST_REMOVE_DISCUSSION_COMMENT -> {
                    // Only the row at discussionPosition is rebound; it is 0 until a discussion
                    // has been clicked.
                    discussionsListAdapter?.notifyItemChanged(discussionPosition)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        initDiscussion()

    }

    private fun initDiscussion() {
        // Resets the paging state so the first request asks for page 1; nulling the adapter makes
        // setDiscussionData build a new one.
        pageNumber = 1
        discussionsListAdapter = null
        totalItemSize = 0
        totalItemCount = 0
        discussionDataList = ArrayList()

        getDiscussions(true)
    }

    private fun initViews() {

        isInitialLoad = true

        // Kept in a field because the pagination listener reads its child and item counts.
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = RecyclerView.VERTICAL

        view?.findViewById<RecyclerView>(R.id.discussion_posts_list)?.layoutManager = linearLayoutManager

        view?.findViewById<RecyclerView>(R.id.discussion_posts_list)?.addItemDecoration(ANVerticalSpaceItemDecoration(ANUtils.getDimen(activityContext, R.dimen.margin_small)))

        view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)?.setOnRefreshListener(this)
        view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)?.setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color)

        setListeners()

        initScroller()

    }

    private fun initScroller() {

        // The !! relies on the layout manager created in initViews just before this call.
        view?.findViewById<RecyclerView>(R.id.discussion_posts_list)?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {

                // Two gates: no request is in flight, and the server total exceeds what is loaded.
                // With totalCount 25 and 20 loaded a request goes out; at 25 of 25 it does not.
                if (!loading && totalItemCount > totalItemSize) {
                    loading = true
                    // Passing true means the progress indicator is shown for every next page as
                    // well, not only the first.
                    getDiscussions(true)
                }
            }
        });

    }

    private fun setListeners() {

        // A mode switch rebinds every row through notifyDataSetChanged; only the switch to list
        // mode replays the bottom animation.
        view?.findViewById<RadioGroup>(R.id.grid_list_tab)?.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.show_grid -> {
                    isList = false
                    discussionsListAdapter?.isList(isList)
                    discussionsListAdapter?.notifyDataSetChanged()
                    ANFireBaseAnalytics.trackScreen(activityContext, "discussions_grid")
                }

                R.id.show_list -> {
                    isList = true
                    discussionsListAdapter?.isList(isList)
                    discussionsListAdapter?.notifyDataSetChanged()
                    ANUtils.animateRecyclerBottomAnimation(activityContext, view!!.findViewById(R.id.discussion_posts_list), true)
                    ANFireBaseAnalytics.trackScreen(activityContext, "discussions_list")
                }
            }
        }

    }

    /**
     * needProgress keeps requestDidStart and requestDidFinish paired; refresh passes false because
     * the swipe spinner is shown instead.
     */
    private fun getDiscussions(needProgress: Boolean) {

        val request = ANBaseRequest()
        request.setPage(pageNumber)

        if (needProgress)
            requestDidStart()

        ANRetrofitClient.create(activityContext).getDiscussions(request).enqueue(object : Callback<ANDiscussionListResponse> {
            override fun onFailure(call: Call<ANDiscussionListResponse>, t: Throwable) {
                // pageNumber is not advanced on failure, so the next scroll that passes the gates
                // asks for the same page again.
                view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)?.isRefreshing = false
                if (needProgress)
                    requestDidFinish()
                loading = false

                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANDiscussionListResponse>, response: Response<ANDiscussionListResponse>) {
                // The response can arrive after the view is gone, so the spinner is touched only
                // while the view still holds it.
                if (null != view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)) {
                    if (view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)!!.isRefreshing) {
                        view?.findViewById<SwipeRefreshLayout>(R.id.discussion_posts_list_swipe)!!.isRefreshing = false
                    }
                }

                if (needProgress)
                    requestDidFinish()
                // Cleared before parsing so a later scroll event can request the following page.
                loading = false

                val discussionResponse = response.body()
                discussionResponse?.run {
                    when (statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // A success response must carry page info with totalCount, or the !!
                            // throws.
                            totalItemCount = page!!.totalCount!!

                            data?.let {
                                discussionListDataValue = it
                                it.discussionData?.run {
                                    if (this.isNotEmpty()) {
                                        setDiscussionData(this)
                                        // Advanced only after the items are appended; an empty
                                        // page leaves pageNumber unchanged.
                                        pageNumber++
                                    } else
                                        noDataList()
                                } ?: noDataList()

                            } ?: noDataList()

                        }

                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }

                        else -> {
                            showToast(message)
                        }
                    }
                }
            }
        })
    }

    private fun noDataList() {
        // The empty-state layout is shown only when page 1 returned nothing; an empty later page
        // leaves the existing list on screen.
        if (pageNumber == 1) {
            view?.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
        }
    }

    private fun setDiscussionData(value: List<ANDiscussionData>) {

        discussionDataList?.run {
            addAll(value)
        }

        // Pages of 10 and then 10 items give totalItemSize 20.
        totalItemSize += value.size

        view?.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.GONE

        // An existing adapter appends the page. Otherwise, the first page after initDiscussion or
        // a refresh builds the adapter, applies the current mode, attaches it and registers this
        // fragment for clicks. Both branches cast the list to ArrayList.
        discussionsListAdapter?.run {
            addData(value as ArrayList<ANDiscussionData>)
        } ?: run {
            discussionsListAdapter = ANDiscussionsListAdapter(activityContext, value as ArrayList<ANDiscussionData>)
            discussionsListAdapter?.isList(isList)
            view?.findViewById<RecyclerView>(R.id.discussion_posts_list)?.adapter = (discussionsListAdapter)
            discussionsListAdapter!!.setClickItem(this)
        }

        // Animation is requested only for the first page after a fresh start or refresh, because
        // isInitialLoad is cleared right after.
        view?.let { ANUtils.animateRecyclerBottomAnimation(activityContext, it.findViewById(R.id.discussion_posts_list), isInitialLoad) }
        isInitialLoad = false
    }

    /**
     * Calls loadMoreItems on every scroll event while the last item is visible, so the subclass
     * must guard against repeats, which the loading flag does.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // With 5 visible children starting at position 15 and 20 items, 5 + 15 >= 20 triggers
            // a load. The >= 0 check skips the -1 returned when nothing is laid out.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()

    }

    override fun onRefresh() {
        // Same reset as initDiscussion but without the progress indicator; totalItemCount is not
        // reset here and is overwritten by the response.
        isInitialLoad = true
        pageNumber = 1
        discussionsListAdapter = null
        totalItemSize = 0
        discussionDataList = ArrayList()
        getDiscussions(false)
    }

    /**
     * Stores the discussion and its position so a later comment-removed broadcast can redraw this
     * row, then opens the container activity with the discussion and id 15.
     */
    override fun clickDiscussion(discussionData: ANDiscussionData, position: Int) {
        this.discussionData = discussionData
        this.discussionPosition = position

        val `in` = Intent(activityContext, ANContainerActivity::class.java)
        `in`.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        `in`.putExtra("FRAGMENT_NAME", "")
        `in`.putExtra("FRAGMENT_ID", 15)
        startActivityWithAnim(`in`)
    }

    /**
     * Posts a like for the discussion id; failures and other status codes show a toast, and a
     * session-out status logs out.
     */
    override fun likeDiscussion(discussionData: ANDiscussionData) {
        this.discussionData = discussionData

        val request = ANDiscussionRequest()
        request.discussionId = discussionData.discussionId

        ANRetrofitClient.create(activityContext).addDiscussionLike(request).enqueue(object : Callback<ANLikeResponse> {
            override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANLikeResponse>, response: Response<ANLikeResponse>) {
                val likeResponse = response.body()
                likeResponse?.run {
                    when (statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            data?.run {
                                discussionsListAdapter
                            }
                        }

                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }

                        else -> {
                            showToast(message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Opens the container activity with id 21 for the discussion; unlike clickDiscussion, this
     * uses plain startActivity.
     */
    override fun likeDiscussionLikesCount(discussionData: ANDiscussionData) {
        val `in` = Intent(activityContext, ANContainerActivity::class.java)
        `in`.putExtra("FRAGMENT_NAME", "")
        `in`.putExtra("FRAGMENT_ID", 21)
        `in`.putExtra(ANConstants.DISCUSSION_DATA, discussionData)
        startActivity(`in`)
    }

    fun setFilterIconDialog() =

            showFilterDialog()


    private fun showFilterDialog() {
        // Nothing is shown until a successful response has stored discussionListDataValue.
        if (discussionListDataValue != null) {
            val filterDialog = Dialog(activityContext)
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            filterDialog.setContentView(R.layout.dialog_filter)
            filterDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Not cancelable, so the dialog closes only through the close icon or a successful
            // Apply.
            filterDialog.setCancelable(false)

            val display = (activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = Point()
            display.getSize(size)
            // The dialog is the screen size minus 20 px in width and 80 px in height; a 1080x1920
            // display gives 1060x1840.
            val screenWidth = size.x - 20
            val screenHeight = size.y - 80
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(filterDialog.window?.attributes)
            lp.width = screenWidth
            lp.height = screenHeight
            filterDialog.window?.attributes = lp

            val hashTagData = discussionListDataValue?.hashtags
            val allFilter = filterDialog.findViewById<GridView>(R.id.filterHashTag)

            filterDialog.findViewById<ImageView>(R.id.closeFilter).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    filterDialog.dismiss()
                }
            })

            if (hashTagData != null) {
                // The null case is handled in the outer else; here an empty list shows the no-data
                // text, and the adapter is still attached with no cells.
                if (hashTagData.isNullOrEmpty()) {
                    filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.VISIBLE
                } else {
                    filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.GONE
                }

                val filterGridAdapter = ANFilterGridAdapter(activityContext, hashTagData)
                allFilter.adapter = filterGridAdapter

                // Checking any tag highlights Apply; Clear puts back the normal background.
                filterGridAdapter.setOnTagCheckedListener {
                    filterDialog.findViewById<TextView>(R.id.apply).setBackgroundResource(R.drawable.button_solid_theme)
                }


                filterDialog.findViewById<TextView>(R.id.clearFilter).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val c = allFilter.adapter
                        val totalHeight = c.count
                        // getChildAt only returns cells that currently exist as views. Cells
                        // without a view are null and skipped, so the adapter count can exceed
                        // what is read; the adapter's checked positions are cleared for those.
                        for (i in 0 until totalHeight) {
                            val vi = allFilter.getChildAt(i)
                            if (null != vi) {
                                val itemCheckbox = vi.findViewById(R.id.hash_tag_name) as CheckBox
                                itemCheckbox.isChecked = false
                            }
                        }
                        filterGridAdapter.checkedPositions.clear()
                        filterDialog.findViewById<TextView>(R.id.apply).setBackgroundResource(R.drawable.button_bg_normal)
                    }
                })

                filterDialog.findViewById<TextView>(R.id.apply).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The ids are rebuilt in adapter order from the checked positions; checked
                        // positions {0, 2} yield the ids of hashtags 0 and 2.
                        hashTagIdArray.clear()
                        val c = allFilter.adapter
                        val totalHeight = c.count
                        // The adapter keeps each cell's checked state, also for cells that were
                        // scrolled off screen.
                        for (i in 0 until totalHeight) {
                            if (filterGridAdapter.checkedPositions.contains(i)) {
                                // Each hashtag id is expected to be a String, or the cast throws.
                                hashTagIdArray.add(hashTagData[i].id as String)
                            }
                        }
                        if (hashTagData?.isNotEmpty() != null) {
                            // With no tag checked, Apply does nothing and the dialog stays open.
                            if (hashTagIdArray == null || hashTagIdArray.isEmpty()) {
                            } else {
                                // Passes the loaded discussions, every hashtag and the selected
                                // ids to the filter screen, then closes the dialog.
                                filterDetailsPage(discussionDataList!!, hashTagData, hashTagIdArray)
                                filterDialog.dismiss()
                            }
                        }
                    }
                })
            } else {
                // With no hashtag list, only the no-data text is shown; Clear and Apply get no
                // listeners.
                filterDialog.findViewById<TextView>(R.id.no_hash_tag_data).visibility = View.VISIBLE
            }

            // Guards against calling show on a dialog that is already visible.
            if (!filterDialog.isShowing) {
                filterDialog.show()
            }
        }

    }

    /**
     * Filter Page
     */
    internal fun filterDetailsPage(discussionDataList: java.util.ArrayList<ANDiscussionData>, hashTagData: java.util.ArrayList<HashTags>, hashTagIdArray: ArrayList<String>) {
        // The three lists go in as serializable extras together with the result title and id 32
        // for the container activity.
        val `in` = Intent(activityContext, ANContainerActivity::class.java)
        `in`.putExtra("FRAGMENT_NAME", getString(R.string.filter_result))
        `in`.putExtra("FRAGMENT_ID", 32)
        `in`.putExtra("FRAGMENT_ARG_DISCUSSION_DATA_LIST", discussionDataList)
        `in`.putExtra("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
        `in`.putExtra("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdArray)
        startActivityWithAnim(`in`)
    }
}
