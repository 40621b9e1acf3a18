/*
 * Shows the list returned by getFollowingList as pages that grow as the user scrolls, and
 * swipe-to-refresh can reset it. getFollowing requests page pageNumber. Its callback records the
 * server's total count, and setData either builds the adapter or appends to it before pageNumber
 * advances. The scroll listener calls getFollowing again while fewer items have arrived than that
 * total, and the loading flag allows only one scroll load at a time. Unfollowing goes through a
 * confirm dialog and an API call before the row is removed. A local broadcast registered from
 * onCreate to onDestroy removes rows unfollowed on other screens.
 */
package com.galronix.anaalaan.fragment.follow

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.follow.ANFollowingListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.response.follow.ANFollowerResponse
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack

import java.util.ArrayList
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANFollowingsListFragment : ANBaseFragment(), ANFollowingListAdapter.OnUserClick, SwipeRefreshLayout.OnRefreshListener {

    private var followingListAdapter: ANFollowingListAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Next page to request. It starts at 1, onRefresh resets it to 1, and it rises by one after
     * each response that carries a following list.
     */
    var pageNumber = 1
    /**
     * True only while a scroll-triggered load is in flight. loadMoreItems sets it and both
     * getFollowing callbacks clear it, but refresh loads never set it.
     */
    private var loading = false
    /**
     * Total number of followings reported in the page info of the last successful response.
     */
    private var totalItemCount = 0
    /**
     * Count of items received since the last refresh. Example: with a total of 25 and pages of 10,
     * more is requested after 10 and after 20 items, and requests stop at 25.
     */
    private var totalItemSize = 0
    /**
     * Set by every getFollowing call. The lifecycle methods here never start the first load, so a
     * caller invokes getFollowing and can read this flag.
     */
    var isLoaded = false
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it.
     */
    var dialog: ANDialog? = null

    @Override
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_followers_list, container, false)
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered in onCreate and unregistered in onDestroy, so it outlives
        // view recreation. broadCastReceiver is a property initializer, so it already exists when
        // onCreate runs.
        LocalBroadcastManager.getInstance(activityContext)
            .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_FOLLOWING_USER_INTENT))
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    // Marks a user as unfollowed in the list when the change is made elsewhere.
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            // Only an unfollow removes the user. Before the first page arrives the adapter is
            // null and the update is dropped.
            if (intent != null && intent.action == ANConstants.BROADCAST_FOLLOWING_USER_INTENT) {
                val userId = intent.getStringExtra(ANConstants.USER_ID)
                val isFollow = intent.getBooleanExtra(ANConstants.IS_FOLLOW, false)
                if (!isFollow) followingListAdapter?.setUnFollow(userId)
            }
        }
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        // The scroll listener shares this same layout manager instance and reads its child and
        // item counts.
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.followers_list).layoutManager =
            linearLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)
            .setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)
            .setColorSchemeResources(
                R.color.theme_color,
                R.color.theme_color,
                R.color.theme_color
            )
        initScroller()
    }

    private fun initScroller() {
        val followerListView: RecyclerView? = requireView().findViewById(R.id.followers_list)
        followerListView?.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading) {
                    // More is requested only while fewer items have been received than the
                    // server's total. This also stops repeated bottom-of-list scroll events from
                    // fetching past the end.
                    if (totalItemCount > totalItemSize) {
                        loading = true
                        getFollowing(true)
                    }
                }
            }
        })
    }

    /**
     * Fetches page pageNumber. Scroll loads pass true to show the progress indicator. Refresh
     * passes false because the swipe spinner is already showing.
     */
    fun getFollowing(isNeedProgress: Boolean) {
        isLoaded = true
        val baseRequest = ANBaseRequest()
        baseRequest.page = pageNumber
        if (isNeedProgress) {
            requestDidStart()
        }
        ANRetrofitClient.create(activityContext).getFollowingList(baseRequest)
            .enqueue(object : Callback<ANFollowerResponse?> {
                override fun onResponse(
                    call: Call<ANFollowerResponse?>,
                    response: Response<ANFollowerResponse?>
                ) {
                    // The loading flag and the spinners are cleared before the body is checked, so
                    // a null body or an error code still ends the load.
                    loading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)
                        ?.isRefreshing = false
                    if (isNeedProgress) {
                        requestDidFinish()
                    }
                    if (response.body() != null) {
                        if (ANApiConstants.SUCCESS_CODE == response.body()!!.getStatusCode()) {
                            // If the fragment's view is gone, nothing else is touched, because
                            // setData and setNoData call requireView.
                            if (view == null) return
                            totalItemCount = response.body()?.getPage()?.getTotalCount()!!
                            if (response.body()?.data != null) {
                                // A null following list is treated like an empty page. pageNumber
                                // advances whenever a list arrives, even an empty one.
                                response.body()?.data?.following?.let {
                                    setData(it)
                                    pageNumber += 1
                                } ?: setNoData()
                            } else {
                                setNoData()
                            }
                        } else if (ANApiConstants.SESSION_OUT_CODE == response.body()!!.getStatusCode()) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            // Any status code other than success or session-out only shows the
                            // server's message.
                            showToast(response.body()!!.getMessage())
                        }
                    }
                }

                override fun onFailure(call: Call<ANFollowerResponse?>, t: Throwable) {
                    loading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)
                        ?.isRefreshing = false
                    // Failures end the load the same way as responses, then show the throwable's
                    // message. pageNumber is unchanged, so the next scroll retries the same page.
                    if (isNeedProgress) requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })
    }

    fun setNoData() {
        // The empty-state layout is shown only for the first page. An empty later page leaves the
        // existing rows as they are.
        if (pageNumber == 1) {
            requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.VISIBLE
        }
    }

    private fun setData(followerList: List<ANUserData>) {
        if (followerList.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.noDataLayout).visibility = View.GONE
            // Counts the received items toward the total check in loadMoreItems.
            totalItemSize += followerList.size
            // After onRefresh the adapter is null, so the next page builds a fresh adapter. It
            // replaces the old one on the RecyclerView instead of appending to it.
            if (followingListAdapter != null) {
                followingListAdapter!!.addData(followerList as ArrayList<ANUserData>)
            } else {
                followingListAdapter = ANFollowingListAdapter(
                    activityContext,
                    followerList as ArrayList<ANUserData>,
                    this
                )
                requireView().findViewById<RecyclerView>(R.id.followers_list).adapter =
                    followingListAdapter
                // The click listener is given both to the constructor and through userClick.
                followingListAdapter!!.userClick(this)
            }
        } else {
            setNoData()
        }
    }

    @Override
    override fun userClick(userData: ANUserData) {
        // Opens the profile screen on top of this one and adds a back-stack entry, so Back returns
        // here. The following-user action passed under BROADCAST_DATA is the same action the
        // receiver above listens for.
        val frag: Fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_FOLLOWING_USER_INTENT)
        frag.arguments = bundle
        val transaction: FragmentTransaction =
            activityContext.supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, frag, "showUsersProfile")
            .addToBackStack("showUsersProfile")
            .commit()
    }

    @Override
    override fun userUnFollow(view: View, followUserData: ANUserData, position: Int) {
        // Asks for confirmation first. Only Okay starts the unfollow request, and either button
        // dismisses the dialog.
        dialog = (ANDialog(activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.user_profile_unfollow_icon,
            getString(R.string.are_you_sure_unfollow),
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    unFollowUser(view, followUserData, position)
                    dialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            }, 1, 0, true, ANConstants.COLOR_WHITE))
        dialog!!.showDialog()
    }

    /**
     * The row view and position are the ones captured when the dialog opened. On success the row's
     * icon is changed, the model's isFollowing is cleared and the row at that position is removed.
     */
    private fun unFollowUser(view: View, followUserData: ANUserData, position: Int) {
        val followRequest = ANUserRequest()
        followRequest.setUserId(followUserData.id)
        requestDidStart()
        ANRetrofitClient.create(activityContext).unFollowUser(followRequest)
            .enqueue(object : Callback<ANUserProfileResponse?> {
                override fun onResponse(
                    call: Call<ANUserProfileResponse?>,
                    response: Response<ANUserProfileResponse?>
                ) {
                    requestDidFinish()
                    if (response.body() != null) {
                        if (ANApiConstants.SUCCESS_CODE == response.body()!!.getStatusCode()) {
                            view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_add_icon)
                            followUserData.isFollowing = false
                            followingListAdapter?.removeAt(position)
                        }
                        // This check also runs after the success branch. Any status other than
                        // session-out, including success, therefore shows the server's message.
                        if (ANApiConstants.SESSION_OUT_CODE == response.body()!!.getStatusCode()) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            showToast(response.body()!!.getMessage())
                        }
                    }
                }

                override fun onFailure(call: Call<ANUserProfileResponse?>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })
    }

    /**
     * Clears the paging state and drops the adapter. The current rows stay on screen until the
     * first page's response swaps in a new adapter.
     */
    override fun onRefresh() {
        // The loading flag is not reset here; a refresh that arrives during a scroll load is
        // skipped so that load's late page cannot rebuild the list.
        if (loading) {
            view?.findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)?.isRefreshing = false
            return
        }
        pageNumber = 1
        totalItemSize = 0
        followingListAdapter = null
        getFollowing(false)
    }

    /**
     * Calls loadMoreItems on every scroll event that leaves the last item visible, so the
     * implementation must ignore repeats itself.
     */
    abstract class PaginationScrollListener(layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        var layoutManager: LinearLayoutManager = layoutManager

        // Asks for more items once the last item of the list is visible.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            // Example: with 10 items, the first visible at position 4 and 6 visible, 6 + 4 >= 10,
            // so more items are requested. The position check rules out -1, which
            // findFirstVisibleItemPosition returns when no item is laid out.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }
}
