/*
 * Shows the signed-in user's followers as a paged RecyclerView list with swipe-to-refresh and
 * load-on-scroll, and lets each row be followed or unfollowed. After the view is created,
 * initViews wires the list, the refresh listener and the scroll listener, then requests page 1.
 * Each successful page goes to setData, which either creates the adapter or appends to it and then
 * advances pageNumber. The fields pageNumber, totalItemCount, totalItemSize and loading are shared
 * by the network callbacks, the scroll listener and onRefresh, which resets them. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, copies follow-state
 * changes for a userId into the adapter.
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

import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.follow.ANFollowersListAdapter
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

class ANFollowersListFragment : ANBaseFragment(), ANFollowersListAdapter.OnUserClick, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in initViews; initScroller dereferences it with !!, so it must run after this is
     * set.
     */
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Set true by the scroll listener before it asks for the next page and cleared in both network
     * callbacks, so scroll events during a request do not start duplicate requests for the same
     * page.
     */
    private var loading: Boolean = false
    var isLoaded = false

    /**
     * Kept as a field so the callback object inside dialogUnFollow can dismiss the dialog it
     * belongs to.
     */
    var dialog: ANDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_followers_list, container, false)
    }

    /**
     * Stays null until the first non-empty page arrives; onRefresh sets it back to null so the
     * next page builds a new adapter.
     */
    private var followerListAdapter: ANFollowersListAdapter? = null

    /**
     * The receiver is registered here rather than with the view, so it stays registered while the
     * view is torn down on the back stack, until onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter(ANConstants.BROADCAST_FOLLOWER_USER_INTENT)
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, intentFilter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        val followerList = requireView().findViewById<RecyclerView>(R.id.followers_list)
        followerList.layoutManager = linearLayoutManager

        // A swipe gesture calls onRefresh on this fragment.
        requireView().findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe).setOnRefreshListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe).setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color)

        // The scroll listener is attached before the first request is sent.
        initScroller()
        getFollowers(true)
    }

    private fun initScroller() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.followers_list)
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                // Loads more only while the server total exceeds the rows loaded so far; e.g.
                // totalCount 45 after two pages of 20 gives 45 > 40 and requests page 3, and after
                // that page 45 > 45 is false.
                if (!loading && totalItemCount > totalItemSize) {
                    loading = true
                    getFollowers(true)
                }
            }
        })
    }

    /**
     * If the adapter does not exist yet, the update is dropped. A missing USER_ID extra makes
     * userId!! throw.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            if (intent != null && intent.action.equals(ANConstants.BROADCAST_FOLLOWER_USER_INTENT)) {
                val userId = intent.getStringExtra(ANConstants.USER_ID)
                val isFollowing = intent.getBooleanExtra(ANConstants.IS_FOLLOW, false)
                followerListAdapter?.setFollowOrUnFollow(userId!!, isFollowing)
            }
        }
    }

    /**
     * Next page to request; starts at 1 and is advanced only by setData after a non-empty page.
     */
    private var pageNumber = 1
    /**
     * Server-reported total, overwritten from the page metadata of each successful response.
     */
    private var totalItemCount = 0
    /**
     * Running count of rows appended across pages, compared with totalItemCount to decide whether
     * more pages exist.
     */
    private var totalItemSize = 0

    /**
     * Requests the current pageNumber. isNeedProgress chooses whether the blocking progress UI is
     * shown; onRefresh passes false because the swipe spinner is already visible.
     */
    fun getFollowers(isNeedProgress: Boolean) {
        isLoaded = true
        val followerListRequest = ANBaseRequest()
        followerListRequest.page = pageNumber
        if (isNeedProgress) {
            requestDidStart()
        }

        val call = ANRetrofitClient.create(activityContext).getFollowerList(followerListRequest)
        call.enqueue(object : Callback<ANFollowerResponse> {
            override fun onFailure(call: Call<ANFollowerResponse>, t: Throwable) {
                // pageNumber has not advanced on failure, so clearing loading lets a later scroll
                // retry the same page.
                loading = false
                // view is null if the response arrives after the view is destroyed; the safe call
                // skips the spinner update instead of throwing.
                view?.findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)?.isRefreshing = false
                if (isNeedProgress) {
                    requestDidFinish()
                }
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANFollowerResponse>, response: Response<ANFollowerResponse>) {
                loading = false
                val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.followers_list_swipe)
                swipeRefreshLayout?.isRefreshing = false
                if (isNeedProgress) {
                    requestDidFinish()
                }
                // body() is null for non-2xx HTTP responses; then only the indicators are stopped.
                val followerListResponse = response.body()
                if (followerListResponse != null) {
                    // 10000: success, 30000: session expired
                    when (followerListResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // Without a view, setData and setNoData would throw from requireView,
                            // so the page is dropped.
                            if (swipeRefreshLayout == null) return
                            // Throws if the response has no page metadata.
                            totalItemCount = followerListResponse.page?.totalCount!!
                            if (followerListResponse.data != null && followerListResponse.data!!.follower != null) {
                                val followerList = followerListResponse.data!!.follower
                                setData(followerList)
                            } else
                                setNoData()
                        }
                        // Session expiry casts the host to ANBaseActivity and logs out.
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> showToast(followerListResponse.message)
                    }
                }
            }
        })

    }

    /**
     * The empty-state layout is shown only on page 1; an empty later page leaves the loaded rows
     * as they are.
     */
    private fun setNoData() {
        if (pageNumber == 1) {
            val layout = requireView().findViewById<LinearLayout>(R.id.noDataLayout)
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * The ArrayList casts need the list's runtime type to be ArrayList, otherwise a
     * ClassCastException is thrown.
     */
    private fun setData(followerList: List<ANUserData>?) {
        if (followerList != null && followerList.isNotEmpty()) {
            val layout = requireView().findViewById<LinearLayout>(R.id.noDataLayout)
            layout.visibility = View.GONE
            totalItemSize += followerList.size
            if (followerListAdapter != null)
                followerListAdapter!!.addData(followerList as ArrayList<ANUserData>)
            else {
                // Setting a new adapter replaces every row in the RecyclerView, which is how a
                // refresh clears the old list.
                followerListAdapter = ANFollowersListAdapter(activityContext, followerList as ArrayList<ANUserData>)
                val myFeedRecyclerView = requireView().findViewById<RecyclerView>(R.id.followers_list)
                myFeedRecyclerView.adapter = followerListAdapter
                followerListAdapter!!.userClick(this)
            }
            // Advanced only after rows were added, so an empty page is never skipped over.
            pageNumber++
        } else
            setNoData()
    }

    /**
     * The profile is added on top of this fragment rather than replacing it. It receives the same
     * broadcast action this fragment's receiver listens for.
     */
    override fun userClick(userData: ANUserData) {
        val fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_FOLLOWER_USER_INTENT)
        fragment.arguments = bundle
        val fragmentTransaction: FragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, fragment, "showUsersProfile")
            .addToBackStack("showUsersProfile").commit()
    }

    /**
     * Following happens at once; unfollowing first needs confirmation in a dialog.
     */
    override fun userFollow(view: View, followUserData: ANUserData) {
        if (!followUserData.isFollowing)
            followUserApiCall(view, followUserData)
        else
            dialogUnFollow(view, followUserData)
    }

    /**
     * OK starts the unfollow call and closes the dialog; Cancel only closes it.
     */
    private fun dialogUnFollow(view: View, followUserData: ANUserData) {
        dialog = ANDialog(
            activityContext, R.layout.ana_al_aan_dailog,
            R.drawable.user_profile_unfollow_icon,
            getString(R.string.are_you_sure_unfollow),
            R.string.okay
            , R.string.cancel,
            object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    unFollowUser(view, followUserData)
                    dialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
            }
            , 1, 0, true, ANConstants.COLOR_WHITE
        )
        dialog!!.showDialog()

    }

    /**
     * view is the row view passed by the adapter callback, and its icon is changed directly on
     * success.
     */
    private fun unFollowUser(view: View, followUserData: ANUserData) {
        val followUserRequest = ANUserRequest()
        followUserRequest.userId = followUserData.id
        requestDidStart()
        val call = ANRetrofitClient.create(activityContext).unFollowUser(followUserRequest)
        call.enqueue(object : Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserProfileResponse>,
                response: Response<ANUserProfileResponse>
            ) {
                requestDidFinish()
                val unfollowResponse = response.body()
                if (unfollowResponse != null) {
                    when (unfollowResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_add_icon)
                            followUserData.isFollowing = false
                        }
                    }
                    // This second check runs after the success branch, so on success the server
                    // message is also shown in a toast, because SUCCESS_CODE falls into else.
                    when (unfollowResponse.statusCode) {
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> showToast(unfollowResponse.message)
                    }
                }
            }
        })

    }

    /**
     * Mirrors unFollowUser: on success the row shows the following icon and the model's
     * isFollowing becomes true.
     */
    private fun followUserApiCall(view: View, followUserData: ANUserData) {
        val followUserRequest = ANUserRequest()
        followUserRequest.userId = followUserData.id
        requestDidStart()
        val call = ANRetrofitClient.create(activityContext).followUser(followUserRequest)
        call.enqueue(object : Callback<ANUserProfileResponse> {
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(call: Call<ANUserProfileResponse>, response: Response<ANUserProfileResponse>) {
                requestDidFinish()
                val followResponse = response.body()
                if (followResponse != null) {
                    when (followResponse.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            view.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_icon_red_small)
                            followUserData.isFollowing = true
                        }
                    }
                    // As in unFollowUser, a successful follow also toasts the server message
                    // through else.
                    when (followResponse.statusCode) {
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> showToast(followResponse.message)
                    }
                }
            }
        })

    }

    /**
     * Resets paging so the next response is treated as page 1; old rows stay visible until that
     * page sets a new adapter.
     */
    override fun onRefresh() {
        totalItemSize = 0
        pageNumber = 1
        followerListAdapter = null
        getFollowers(false)
    }

    /**
     * Calls loadMoreItems on every scroll event while the last item is on screen. Callers must
     * guard against repeats themselves, as initScroller does with loading.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val visibleItemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
            // E.g. 20 items, first visible index 14, 6 visible children: 6 + 14 >= 20 fires. An
            // empty list gives index -1, which the second test rejects.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

}
