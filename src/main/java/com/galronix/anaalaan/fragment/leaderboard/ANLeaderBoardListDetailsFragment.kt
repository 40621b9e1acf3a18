/*
 * Shows a paginated leaderboard of one type, passed in the arguments, plus a header card for the
 * current user's own rank. onViewCreated runs initViews, which sets up the adapter and fires the
 * first request, then adds the scroll pager, swipe-refresh and click handlers. getLeaderBoard
 * sends pageNumber, the type and lastRankValue to one of two endpoints, chosen by the employer
 * preference. A non-empty page moves both cursors forward and is appended through
 * setLeaderBoardData. Scrolling to the end requests the next page until the adapter holds
 * totalItemCount rows; refresh resets all cursor fields and reloads from page 1.
 */
package com.galronix.anaalaan.fragment.leaderboard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.leaderboard.ANLeaderBoardListAdapter
import com.galronix.anaalaan.adapter.leaderboard.OnClickItem
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANLeaderBoardRequest
import com.galronix.anaalaan.api.response.leaderboard.ANLeaderBoardResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.ANVerticalSpaceItemDecoration
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.startActivityWithAnim
import kotlinx.android.synthetic.main.fragment_leaderboard_list.view.*
import java.io.Serializable
import retrofit2.Call
import retrofit2.Callback

class ANLeaderBoardListDetailsFragment : ANBaseFragment(), View.OnClickListener, OnClickItem {

    /**
     * Created in initAdapter; initScroller dereferences it with !!, so initAdapter must run first.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Total reported by the server's page info. Paging stops once the adapter's item count reaches
     * it; it stays 0 until the first success, so no scroll-triggered load happens before then.
     */
    private var totalItemCount: Int = 0
    /**
     * lastRank of the latest non-empty page, sent back as the cursor for the next request. It is
     * reset to 0 for a fresh load or refresh.
     */
    private var lastRankValue: Int = 0
    /**
     * Kept on the fragment, so its rows outlive a destroyed view and are reused by initAdapter.
     */
    private var leaderBoardListAdapter: ANLeaderBoardListAdapter? = null
    /**
     * The latest non-empty page. initAdapter uses its row count to re-add those rows when the view
     * is created again.
     */
    private var leaderBoardData: ANLeaderBoardResponse.Data? = null
    /**
     * Sent as the request type; it stays null if the argument is missing.
     */
    private var leaderBoardListType: String? = null
    /**
     * The current user's entry from the latest page; userProfile compares row ids against it.
     */
    private var myLeaderBoardData: ANLeaderBoardResponse.LeaderBoardData? = null
    private var isHighRankBorder = false
    /**
     * Page to request next. It starts at 1 and is incremented before the page's rows are shown, so
     * it reads 2 while the first page is being displayed.
     */
    private var pageNumber = 1
    /**
     * True on create and on refresh; runLayoutAnimation reads it to pick the first-load animation,
     * then clears it.
     */
    private var isInitialLoad = false
    /**
     * Set by the scroll pager before a page request and cleared when that request finishes or
     * fails.
     */
    private var isLoading = false
    var userData: ANUserData? = null
    private var leaderBoardDataList: ArrayList<ANLeaderBoardResponse.LeaderBoardData> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The value must be a String, otherwise the cast throws.
            it.getSerializable("FRAGMENT_ARG_LEADER_BOARD_DATA")?.let { serializable ->
                leaderBoardListType = serializable as String
                Log.e("TypeCheck", "leaderBoardListType: " + leaderBoardListType)
            }
        }
        // Makes the first batch of rows use the first-load animation.
        isInitialLoad = true
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_leaderboard_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because everything in initViews goes through requireView().
        initViews()
    }

    /**
     * Each new view gets a fresh layout manager and decoration. The adapter is created, and the
     * first page requested, only once per fragment instance.
     */
    private fun initAdapter() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = RecyclerView.VERTICAL

        requireView().leader_board_list.layoutManager = linearLayoutManager
        requireView().leader_board_list.addItemDecoration(
            ANVerticalSpaceItemDecoration(
                ANUtils.getDimen(
                    activityContext,
                    R.dimen.margin_small
                )
            )
        )

        // The adapter outlives the view. When the view is created again, the rows of the stored
        // leaderBoardData are removed and added back, so entries are not added twice.
        if (leaderBoardListAdapter == null) {
            leaderBoardListAdapter = ANLeaderBoardListAdapter(
                activityContext,
                isHighRankBorder,
                null
            )
            // Reached only when there is no adapter yet. When the view is recreated, the existing
            // rows are reused and no request is sent.
            initLeaderBoard()
        } else {
            if (leaderBoardData != null) {
                // dropLast returns a new list, so the clear below does not lose it. Example: 40
                // rows held and the last page had 20, so 20 are kept and setLeaderBoardData
                // appends the other 20 again.
                val earlierRows = leaderBoardListAdapter!!.getAllData().dropLast(leaderBoardData!!.userLeaderBoard!!.size)
                leaderBoardListAdapter!!.getAllData().clear()
                leaderBoardListAdapter!!.getAllData().addAll(earlierRows)
                setLeaderBoardData(leaderBoardData!!)
            }
        }
        // Set again on every pass, because the fragment itself is the click target.
        leaderBoardListAdapter!!.setOnClickItem(this)
        if (requireView().leader_board_list != null) {
            requireView().leader_board_list.adapter = leaderBoardListAdapter
        }
    }

    /**
     * Resets the paging cursors and loads page 1 with the progress indicator shown.
     */
    private fun initLeaderBoard() {

        pageNumber = 1
        totalItemCount = 0
        lastRankValue = 0
        getLeaderBoard(false)

    }

    /**
     * isRefresh tells a swipe-refresh, whose spinner comes from SwipeRefreshLayout, apart from a
     * normal load, which uses requestDidStart/requestDidFinish.
     */
    private fun getLeaderBoard(isRefresh: Boolean) {

        val leaderBoardRequest = ANLeaderBoardRequest()

        // Example: the first request sends page 1 and lastRank 0. After a page whose lastRank is
        // 20, the next request sends page 2 and lastRank 20.
        leaderBoardRequest.page = pageNumber
        leaderBoardRequest.type = leaderBoardListType
        leaderBoardRequest.lastRank = lastRankValue

        if (!isRefresh) {
            requestDidStart()
        }

        Log.e("***testing","employer value is "+ ANPreference.getIsEmployer(requireActivity()))
        // Employer accounts call a separate endpoint. The two callbacks below handle responses the
        // same way, so a change to one belongs in both.
        if (ANPreference.getIsEmployer(requireActivity())==false){

            ANRetrofitClient.create(activityContext).getLeaderBoardList(leaderBoardRequest)
                .enqueue(object : Callback<ANLeaderBoardResponse> {
                    override fun onResponse(call: Call<ANLeaderBoardResponse>, response: retrofit2.Response<ANLeaderBoardResponse>) {
                        // Only the non-refresh path clears isLoading, matching the scroll pager,
                        // which sets it and then calls with isRefresh false.
                        if (!isRefresh) {
                            requestDidFinish()
                            isLoading = false
                        }
                        if (isRefresh) view?.swipeRefresh?.isRefreshing = false
                        // A null body, as with an HTTP error, only clears the indicators above.
                        val leaderBoardResponse = response.body()

                        leaderBoardResponse?.let {

                            if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                                // The reply can arrive after the view is gone. Because let is
                                // inline, this return leaves onResponse, so no field or view is
                                // updated.
                                if (view == null) return

                                // Throws if the response has no page info.
                                totalItemCount = leaderBoardResponse.page?.totalCount!!
                                leaderBoardResponse.data?.let { data ->
                                    if (requireView().swipeRefresh != null) {
                                        if (requireView().swipeRefresh.isRefreshing)
                                            requireView().swipeRefresh.isRefreshing = false
                                    }

                                    // An empty page leaves pageNumber and lastRankValue unchanged.
                                    if (data.userLeaderBoard!!.isNotEmpty()) {
                                        // Must come before setLeaderBoardData, whose pageNumber <=
                                        // 2 check relies on the increment already being done.
                                        pageNumber += 1
                                        lastRankValue = data.lastRank!!
                                        leaderBoardData = data
                                        setLeaderBoardData(data)
                                    } else {

                                        // noDataList shows the empty state only while still on
                                        // page 1.
                                        noDataList()

                                    }
                                } ?: run {

                                    // Missing data is treated the same as an empty page.
                                    noDataList()

                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                // Any other status code only shows the server's message.
                                showToast(it.message)
                            }


                        }
                    }

                    // Network or parsing failure. The cursors are untouched, so the next scroll to
                    // the bottom retries the same page.
                    override fun onFailure(call: Call<ANLeaderBoardResponse>, t: Throwable) {

                        if (!isRefresh) {
                            requestDidFinish()
                            isLoading = false
                        }
                        if (isRefresh) view?.swipeRefresh?.isRefreshing = false

                        showToast(t.localizedMessage)
                    }

                })
        }else{
            // Employer endpoint; its callback repeats the handling above step for step.
            ANRetrofitClient.create(activityContext).getLeaderBoardListEmployee(leaderBoardRequest)
                .enqueue(object : Callback<ANLeaderBoardResponse> {
                    override fun onResponse(call: Call<ANLeaderBoardResponse>, response: retrofit2.Response<ANLeaderBoardResponse>) {
                        if (!isRefresh) {
                            requestDidFinish()
                            isLoading = false
                        }
                        if (isRefresh) view?.swipeRefresh?.isRefreshing = false
                        val leaderBoardResponse = response.body()

                        leaderBoardResponse?.let {

                            if (ANApiConstants.SUCCESS_CODE == it.statusCode) {
                                if (view == null) return

                                totalItemCount = leaderBoardResponse.page?.totalCount!!
                                leaderBoardResponse.data?.let { data ->
                                    if (requireView().swipeRefresh != null) {
                                        if (requireView().swipeRefresh.isRefreshing)
                                            requireView().swipeRefresh.isRefreshing = false
                                    }

                                    if (data.userLeaderBoard!!.isNotEmpty()) {
                                        pageNumber += 1
                                        lastRankValue = data.lastRank!!
                                        leaderBoardData = data
                                        setLeaderBoardData(data)
                                    } else {

                                        noDataList()

                                    }
                                } ?: run {

                                    noDataList()

                                }
                            } else if (ANApiConstants.SESSION_OUT_CODE == it.statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(it.message)
                            }


                        }
                    }

                    override fun onFailure(call: Call<ANLeaderBoardResponse>, t: Throwable) {

                        if (!isRefresh) {
                            requestDidFinish()
                            isLoading = false
                        }
                        if (isRefresh) view?.swipeRefresh?.isRefreshing = false

                        showToast(t.localizedMessage)
                    }

                })
        }
    }

    /**
     * Shows the rank header, fills it in for the first page, appends the page's rows, hides the
     * empty state and animates the list.
     */
    private fun setLeaderBoardData(leaderBoardData: ANLeaderBoardResponse.Data) {
        requireView().my_rank_layout.visibility = View.VISIBLE
        myLeaderBoardData = leaderBoardData.myLeaderboard

        myLeaderBoardData?.let {
            // pageNumber has already been incremented, so this is true only for the first page
            // (value 2). Later pages leave the header alone.
            if (pageNumber <= 2) {
                requireView().points.text = it.points

                view?.findViewById<TextView>(R.id.rank)?.text = it.rank.toString()
                view?.findViewById<TextView>(R.id.user_name)?.text = it.username

                // isHigherTier takes precedence over tire. A tire other than 1 or 2 without the
                // higher tier leaves the badge and label unchanged.
                if (it.isHigherTier) {
                    requireView().badge.setImageResource(R.drawable.user_tier_three)
                    requireView().user_tier.text = resources.getString(R.string.leading_mebers)
                } else if (it.tire == 1) {
                    requireView().badge.setImageResource(R.drawable.user_tier_one)
                    requireView().user_tier.text = resources.getString(R.string.follow_up_members)
                } else if (it.tire == 2) {
                    requireView().badge.setImageResource(R.drawable.user_tier_two)
                    requireView().user_tier.text = resources.getString(R.string.text_joint_member)
                }

                requireView().profile_pic.loadImage(it.profile_image)

            }
        }

        if (requireView().leader_board_list?.adapter == null) {
            requireView().leader_board_list.adapter = leaderBoardListAdapter
        }

        // Appends to existing rows, which is why refresh and initAdapter clear or trim the list
        // first.
        leaderBoardListAdapter?.addData(leaderBoardData.userLeaderBoard!!)

        this.isLoading = false
        requireView().no_data_layout?.visibility = View.GONE
        // Animates with the first-load style while isInitialLoad is set; the call then clears the
        // flag.
        runLayoutAnimation(isInitialLoad)

    }

    /**
     * An empty later page just marks the end of the list, and the rows already shown stay.
     */
    private fun noDataList() {
        if (pageNumber == 1) {
            requireView().no_data_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * The order matters: initAdapter creates the layout manager that initScroller needs.
     */
    private fun initViews() {


        initAdapter()
        initScroller()
        // Resets every paging field and requests page 1 as a refresh, so the swipe spinner is
        // shown instead of the progress indicator.
        requireView().swipeRefresh.setOnRefreshListener { ->
            isInitialLoad = true
            pageNumber = 1
            // Cleared before the request so page 1 is not appended after the old rows.
            leaderBoardListAdapter?.run { getAllData().clear(); notifyDataSetChanged() }
            leaderBoardDataList = ArrayList()
            totalItemCount = 0
            lastRankValue = 0
            getLeaderBoard(true)
        }
        requireView().swipeRefresh
            .setColorSchemeResources(
                R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color
            )



        setListeners()

    }

    /**
     * The pager fires on every scroll event at the bottom, so loadMoreItems guards itself.
     */
    private fun initScroller() {
        if (requireView().leader_board_list != null) {
            requireView().leader_board_list?.addOnScrollListener(object :
                PaginationScrollListener(linearLayoutManager!!) {
                override fun loadMoreItems() {

                    // isLoading keeps a second page request from starting while one is in flight.
                    // It is set here and cleared once the request has finished.
                    if (!isLoading && totalItemCount > leaderBoardListAdapter!!.itemCount) {
                        // Example: totalItemCount 45 and 40 rows loaded, so the next page is
                        // requested. At 45 rows the condition fails and paging stops.
                        this@ANLeaderBoardListDetailsFragment.isLoading = true
                        getLeaderBoard(false)
                    }

                }
            })
        }
    }

    private fun setListeners() {
        requireView().my_rank_layout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Matches by view identity against the current view's header card.
            requireView().my_rank_layout -> {
                myRankPage()
            }
            else -> {
            }
        }

    }

    /**
     * Opens the container activity with id 18 and the my_points string as its title.
     */
    private fun myRankPage() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_points))
        intent.putExtra("FRAGMENT_ID", 18)
        startActivityWithAnim(intent, true)
    }

    override fun userImageClick(leaderBoardData: ANLeaderBoardResponse.LeaderBoardData) {
        // Taps on admin entries do nothing. A missing id makes the !! throw.
        if (!leaderBoardData.isAdminUser) {
            userProfile(leaderBoardData.id!!)
        }
    }

    private fun userProfile(userId: String) {
        // Tapping one's own row opens the rank page. If myLeaderBoardData is null the ids never
        // match, and the profile opens.
        if (myLeaderBoardData?.id == userId) {
            myRankPage()
        } else {
            // Only the id is set on the user object passed to the container, opened with id 19 and
            // an empty title.
            userData = ANUserData()
            userData!!.id = userId
            val intent = Intent(activityContext, ANContainerActivity::class.java)
            intent.putExtra("USER_DATA", userData as Serializable)
            intent.putExtra(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
            intent.putExtra("FRAGMENT_NAME", "")
            intent.putExtra("FRAGMENT_ID", 19)
            startActivityWithAnim(intent)
        }
    }

    fun runLayoutAnimation(isInitialLoad: Boolean = false) {
        // Returns before clearing isInitialLoad when the fragment is detached, so the next call
        // still uses the first-load style.
        val context = context ?: return

        if (isInitialLoad) {
            ANUtils.animateRecyclerBottomAnimation(
                context,
                requireView().leader_board_list,
                true
            )
        } else {
            ANUtils.animateRecyclerBottomAnimation(context, requireView().leader_board_list)
        }

        // Later pages use the default animation.
        this.isInitialLoad = false
    }

    /**
     * Calls loadMoreItems when the last adapter item is within the visible range.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // These are layout-manager counts. This local totalItemCount is the number of rows
            // already in the adapter, not the server total kept by the fragment.
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // Example: 10 visible from position 35 with 45 items gives 45 >= 45 and triggers a
            // load. The >= 0 check skips the -1 that is returned when no item is visible.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        /**
         * Can be called repeatedly while the list rests at the bottom, so implementers must ignore
         * calls while a load is already running.
         */
        abstract fun loadMoreItems()

    }
}
