/*
 * Lets the user search other users page by page and send them a reward. onCreate reads the reward
 * and an optional user-reward id from the arguments, and each text change in the search box starts
 * userSearch. userSearch cancels any earlier search call, and its response either builds a fresh
 * adapter or appends to the current one through setUserData. The scroll listener asks for the next
 * page while the server total is larger than the count received. Tapping a non-admin row stores
 * selectedUserId, which the dedicate button sends in giftReward; a successful gift shows a dialog
 * that flags the rewards list for refresh and navigates back.
 */
package com.galronix.anaalaan.fragment

import android.app.Dialog
import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANDedicateRewardAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANSearchRequest
import com.galronix.anaalaan.api.request.rewards.ANGiftRewardRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.user.ANUserSearchResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.wang.avi.AVLoadingIndicatorView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANDedicateRewardsFragment : ANBaseFragment(), ANDedicateRewardAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to null whenever a new search or refresh starts, so that setUserData builds a new
     * adapter for the first page instead of appending to the previous results.
     */
    private var dedicateRewardAdapter: ANDedicateRewardAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var rewardData: ANRewardsData? = null
    /**
     * Added to the gift request only when it is non-empty.
     */
    private var userRewardId: String? = null
    /**
     * Stays null until a non-admin row is tapped; giftReward sends whatever value it holds at that
     * moment.
     */
    private var selectedUserId: String? = null
    /**
     * Kept so that a newer search can cancel the previous request before its response arrives.
     */
    private var userSearchCall: Call<ANUserSearchResponse>? = null
    /**
     * Page number the next search requests. It is reset to 1 on new text or refresh and
     * incremented in setUserData after each page that contains users.
     */
    private var pageNumber = 1
    /**
     * Users received so far across pages. Example: if the server reports 45 and two pages of 20
     * have arrived, this is 40, so scrolling loads page 3; after that page it is 45 and paging
     * stops.
     */
    private var totalItemSize = 0
    /**
     * Total reported by the server's page info, or 0 when that is missing.
     */
    private var totalItemCount: Int = 0
    /**
     * Set before a scroll-triggered page load and cleared in both callbacks, so repeated scroll
     * events at the list end do not start duplicate page requests.
     */
    private var loading: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle: Bundle? = arguments
        bundle?.let {
            bundle.getSerializable(ANConstants.REWARD_DETAILS_DATA)?.let { data ->
                rewardData = data as ANRewardsData
            }
        }

        arguments?.let {
            it.getString(ANConstants.USER_REWARD_ID)?.let { id ->
                userRewardId = id
            }
        }

        // Cleared here; only the OK button of the success dialog sets it back to true.
        ANConstants.REFRESH_MY_REWARD_VALID = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deidcate_reward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }

    private fun initViews() {

        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager?.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).layoutManager = linearLayoutManager
        dedicateRewardAdapter = ANDedicateRewardAdapter(activityContext, ArrayList())
        requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).adapter = dedicateRewardAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.theme_color,
            R.color.theme_color,
            R.color.theme_color)

        setListeners()
        initScroller()
    }

    private fun initScroller() {

        // Relies on linearLayoutManager having been assigned earlier in initViews.
        requireView().findViewById<RecyclerView>(R.id.peoples_dedicate)?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading) {
                    // A further page is fetched only while the server total exceeds the items
                    // already received.
                    if (totalItemCount > totalItemSize) {
                        loading = true
                        // Uses searchString, which holds the last non-empty text typed, not the
                        // box's live contents.
                        userSearch(searchString)
                    }

                }
            }
        })
    }

    private fun setListeners() {

        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.dedicate_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                giftReward(rewardData)
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener(this)
        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Non-empty text resets the paging state and drops the adapter, so the results
                // replace the list. Empty text only detaches the adapter to clear the list and
                // sends no request.
                if (charSequence.toString().isNotEmpty()) {
                    searchString = charSequence.toString()
                    pageNumber = 1
                    totalItemSize = 0
                    dedicateRewardAdapter = null
                    userSearch(charSequence)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).adapter = null
                    searchString = ""
                }
            }

        })
    }

    private fun userSearch(charSequence: CharSequence?) {
        val userSearchRequest = ANSearchRequest()
        userSearchRequest.search = charSequence.toString()
        userSearchRequest.setPage(pageNumber)
        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator).visibility = View.VISIBLE
        // Cancelling the previous call means only the latest search's response updates the list.
        userSearchCall?.cancel()
        userSearchCall = ANRetrofitClient.create(activityContext).userSearch(userSearchRequest)
        userSearchCall?.enqueue(object : Callback<ANUserSearchResponse> {
            override fun onFailure(call: Call<ANUserSearchResponse>, t: Throwable) {
                loading = false
                // The fragment's view can be gone when the callback runs; returning early keeps
                // requireView from throwing.
                if (view == null) return
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)?.visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            }

            override fun onResponse(call: Call<ANUserSearchResponse>, response: Response<ANUserSearchResponse>) {
                // Same early return as in onFailure, for a view destroyed while the request was
                // running.
                if (view == null) return
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)?.visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.let {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing == true) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
                    }
                }
                loading = false
                val peopleListResponse = response.body()
                if (peopleListResponse != null) {
                    // A missing page block gives 0, which stops the scroll listener from
                    // requesting more pages.
                    totalItemCount = peopleListResponse.page?.totalCount ?: 0
                    val users = peopleListResponse.data?.users
                    if (users != null) {
                        // Users are shown only if some came back and the search box still has
                        // text. A response arriving after the box was cleared falls through to the
                        // else branch.
                        if (users.isNotEmpty() && requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).text!!.isNotEmpty()) {
                            setUserData(users)
                        } else {
                            // Empties the returned list. If a new search had reset the adapter,
                            // the RecyclerView is detached; otherwise the existing adapter is
                            // passed an empty list.
                            val userList = users as ArrayList<ANUserData>
                            userList.clear()
                            if (dedicateRewardAdapter == null) {
                                requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).adapter = null
                            }
                            dedicateRewardAdapter?.addData(userList)
                        }
                    }
                }
            }
        })
    }

    /**
     * Counts the page toward totalItemSize and advances pageNumber, then appends to the current
     * adapter or creates a new one from this list. In both branches the adapter is reattached to
     * the RecyclerView and this fragment is set as its click listener.
     */
    private fun setUserData(userList: List<ANUserData>) {
        totalItemSize += userList.size
        pageNumber++
        dedicateRewardAdapter?.let {
            requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).adapter = dedicateRewardAdapter
            dedicateRewardAdapter?.itemClickListener = this
            dedicateRewardAdapter?.addData(userList as ArrayList<ANUserData>)
        } ?: kotlin.run {
            dedicateRewardAdapter = ANDedicateRewardAdapter(activityContext, userList as ArrayList<ANUserData>)
            requireView().findViewById<RecyclerView>(R.id.peoples_dedicate).adapter = dedicateRewardAdapter
            dedicateRewardAdapter?.itemClickListener = this
        }
    }

    override fun onItemClick(userData: ANUserData) {
        // Tapping an admin user leaves the previous selection in place.
        if (!userData.isAdminUser) {
            selectedUserId = userData.id
        }
    }

    /**
     * Builds the request from the reward id and the selected user, and adds userRewardId only when
     * present. requestDidStart and requestDidFinish bracket the call. A null body ends with only
     * the progress hidden; otherwise the status code chooses between the success dialog, logout
     * and a toast with the server message.
     */
    private fun giftReward(rewardData: ANRewardsData?) {
        val request = ANGiftRewardRequest()
        request.rewardId = rewardData?.id
        request.sendToUserId = selectedUserId
        if (!userRewardId.isNullOrEmpty()) {
            request.userRewardId = userRewardId
        }
        requestDidStart()
        ANRetrofitClient.create(activityContext).giftReward(request).enqueue(object : Callback<ANBaseResponse> {
            override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                requestDidFinish()
                response.body()?.let {
                    when (it.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            sendGiftSuccessfullyDialog()
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(it.message)
                        }
                    }
                }
            }

        })

    }

    /**
     * Sizes the dialog to the screen minus 20 px in width and 80 px in height; a 1080×1920 display
     * gives 1060×1840. The dialog is not cancelable, so only the OK button closes it.
     */
    private fun sendGiftSuccessfullyDialog() {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val wm = activityContext.getSystemService(AppCompatActivity.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x - 20
        val height = size.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        dialog.findViewById<TextView>(R.id.message).text = getString(R.string.gift_sent_successfully)
        dialog.findViewById<View>(R.id.ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss();
                // Set before navigating back so that the rewards screen knows a gift was sent.
                ANConstants.REFRESH_MY_REWARD_VALID = true
                activityContext.onBackPressed()
            }

        })

        if (!dialog.isShowing) {
            dialog.show()
        }
    }


    /**
     * Calls loadMoreItems on every scroll event where the last item is visible. Example:
     * childCount 8 and first visible 12 with itemCount 20 gives 20 ≥ 20, which triggers it. A
     * first position of -1, as on an empty list, is excluded. Callers must guard against the
     * repeated calls themselves.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

    /**
     * Restarts from page 1 with the last search text, or with an empty string if nothing has been
     * searched yet.
     */
    override fun onRefresh() {
        pageNumber = 1
        totalItemSize = 0
        dedicateRewardAdapter = null
        userSearch(searchString ?: "")
    }

    /**
     * Last non-empty text typed, or "" after the box is cleared; scroll paging and refresh both
     * search with it.
     */
    var searchString: String? = null
    var isLoaded: Boolean = false
    var dialog: ANDialog? = null
}
