/*
 * Shows the signed-in user's blocked users as a paged RecyclerView list, with pull-to-refresh and
 * unblocking behind a confirmation dialog. onViewCreated sets up the list and requests page 1. The
 * scroll listener asks for the next page once the end of the list is visible and the server total
 * is above the count already received. Each response goes through setUserList, which creates or
 * extends the adapter and advances pageNumber. Refresh resets the paging fields and drops the
 * adapter so the next page starts a new list, and a session-expired status logs out.
 */
package com.galronix.anaalaan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANBlockListsAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.response.posts.ANBlockedUserResponse
import com.galronix.anaalaan.api.response.register.ANUserDataResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import java.util.Objects
import kotlinx.android.synthetic.main.fragment_block_list.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANBlockListFragment : ANBaseFragment(), ANBlockListsAdapter.OnClickBlockListItem,
    SwipeRefreshLayout.OnRefreshListener {

    var blockListsAdapter: ANBlockListsAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    var isLoaded = false
    /**
     * True while a scroll-triggered page request is in flight. Both callbacks clear it so further
     * pages can load, even after a failure.
     */
    private var loading = false
    /**
     * Server-reported total, from the response's page info. Compared with totalItemSize to decide
     * whether more pages exist.
     */
    private var totalItemCount = 0
    /**
     * Users received so far across all pages. With a total of 25 and pages of 10, it becomes 20
     * after two pages (20 < 25, so load again) and 25 after three, which stops loading.
     */
    private var totalItemSize = 0
    /**
     * Page to request next. It starts at 1 and is incremented only after a non-empty page arrives.
     */
    var pageNumber = 1
    /**
     * Kept in a field so the dialog callbacks and the unblock request can dismiss it.
     */
    var dialog: ANDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_block_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }

    private fun initViews() {
        setupBlocksList()
        getBlockUserList(true)
    }


    private fun setupBlocksList() {
        linearLayoutManager = LinearLayoutManager(activityContext) as LinearLayoutManager?
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        // The same layout manager is handed to the scroll listener, so it must be assigned before
        // initScroller runs.
        view!!.block_lists_recyclerView.layoutManager = linearLayoutManager
        view!!.swipeRefresh.setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color)
        view!!.swipeRefresh.setOnRefreshListener(this)
        initScroller()
    }

    private fun initScroller() {
        view!!.block_lists_recyclerView?.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                if (!loading) {
                    // Loads only when no request is pending and the server reports more items than
                    // have been received.
                    if (totalItemCount > totalItemSize) {
                        loading = true
                        getBlockUserList(true)
                    }
                }
            }
        })
    }

    override fun onRefresh() {
        pageNumber = 1
        totalItemSize = 0
        // With the adapter nulled, setUserList builds a new adapter that replaces the old rows
        // instead of appending to them. No progress overlay is shown because the swipe indicator
        // already signals loading.
        blockListsAdapter = null
        getBlockUserList(false)
    }

    /**
     * Called from the adapter when an item's unblock action is tapped. The network call starts
     * only after the user confirms with OK.
     */
    override fun unBlockUser(userData: ANUserData, position: Int) {
        dialog = ANDialog(
            activityContext, R.layout.ana_al_aan_dailog,
            R.drawable.blocked_dialog_icon, activityContext.resources.getString(
                R.string.un_block
            ), R.string.yes, R.string.cancel, object : ANDialogCallBack {
                override fun onOk(data: Objects?, requestCode: Int) {
                    unBlockUser(userData, dialog!!, position)
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog!!.dismiss()
                }
            },
            1,
            0,
            true,
            ANConstants.COLOR_GREY
        )
        dialog!!.showDialog()
    }

    /**
     * needProgress decides whether a progress overlay is shown. Both callbacks call
     * requestDidFinish only when requestDidStart was called, keeping the pair balanced.
     */
    private fun getBlockUserList(needProgress: Boolean) {
        val request = ANBaseRequest()
        request.page = pageNumber

        if (needProgress)
            requestDidStart()

        ANRetrofitClient.create(activityContext).getBlockedUserList(request)
            .enqueue(object : Callback<ANBlockedUserResponse?> {
                override fun onFailure(call: Call<ANBlockedUserResponse?>, t: Throwable) {
                    view?.swipeRefresh?.isRefreshing = false
                    loading = false
                    if (needProgress)
                        requestDidFinish()

                    showToast(t.localizedMessage)
                }

                override fun onResponse(call: Call<ANBlockedUserResponse?>,
                        response: Response<ANBlockedUserResponse?>) {

                    view?.swipeRefresh?.isRefreshing = false
                    loading = false
                    if (needProgress)
                        requestDidFinish()

                    val data = response.body()
                    // Retrofit gives a null body for unsuccessful HTTP responses, and these end
                    // here silently.
                    if (data == null) return
                    // 10000: success, 30000: session expired
                    if (ANApiConstants.SUCCESS_CODE == data.statusCode) {
                        // The fragment's view may be gone when the response arrives, so no view is
                        // touched after that.
                        if (view == null) return
                        // Throws if the success response lacks page info or its total count.
                        totalItemCount = data.page!!.totalCount!!
                        if (data.data != null) {
                            val userList: List<ANUserData>? = data.data!!.blockedUser
                            if (userList != null) {
                                setUserList(userList)
                            } else {
                                setNoData()
                            }
                        } else {
                            setNoData()
                        }
                    } else if (ANApiConstants.SESSION_OUT_CODE == data.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(data.message)
                    }
                }
            })
    }

    /**
     * The dialog is passed in so it closes only on a successful unblock. On failure or error
     * status it stays open.
     */
    private fun unBlockUser(userData: ANUserData, dialog: ANDialog, position: Int) {
        val request = ANUserRequest()
        request.userId = userData.id

        requestDidStart()
        ANRetrofitClient.create(activityContext).unBlockUser(request)
            .enqueue(object : Callback<ANUserDataResponse?> {
                override fun onFailure(call: Call<ANUserDataResponse?>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)

                }

                override fun onResponse(call: Call<ANUserDataResponse?>,
                        response: Response<ANUserDataResponse?>) {
                    requestDidFinish()
                    val data = response.body()
                    if (data == null) return

                    // 10000: success, 30000: session expired
                    if (ANApiConstants.SUCCESS_CODE == data.statusCode) {
                        dialog.dismiss()
                        if (data.data != null) {
                            // Removes the user by object rather than by position, and only when
                            // the response carries data.
                            blockListsAdapter?.remove(userData)
                        }
                    } else if (ANApiConstants.SESSION_OUT_CODE == data.statusCode) {
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(data.message)
                    }
                }
            })
    }

    /*
        Set No Data
     */
    fun setNoData() {
        // The empty state is shown only for the first page. An empty later page leaves the rows
        // already loaded.
        if (pageNumber == 1) {
            // After a refresh the adapter field is null, so this also clears the old rows from the
            // RecyclerView.
            if (blockListsAdapter == null) view!!.block_lists_recyclerView.adapter = null
            view!!.noDataLayout.visibility = View.VISIBLE
        }
    }

    private fun setUserList(userList: List<ANUserData>) {
        if (!userList.isEmpty()) {
            // Counting and advancing the page happen only for non-empty pages, so an empty page is
            // requested again on the next trigger.
            totalItemSize += userList.size
            pageNumber++
            view!!.noDataLayout.visibility = View.GONE
            if (blockListsAdapter != null) {
                // The cast needs the list to be an ArrayList at runtime, otherwise it throws
                // ClassCastException.
                blockListsAdapter!!.addData(userList as ArrayList<ANUserData>)
            } else {
                blockListsAdapter = ANBlockListsAdapter(userList as ArrayList<ANUserData>, this)
                view!!.block_lists_recyclerView.adapter = blockListsAdapter
                blockListsAdapter!!.setBlockListItemClick(this)
            }
        }else{
            setNoData()
        }
    }



    private fun setListeners() {
    }

    /**
     * Calls loadMoreItems on every scroll event while the last item is visible, so callers must
     * guard against repeated calls. Example: 20 items, first visible position 14, 6 visible gives
     * 14 + 6 >= 20, which fires. The check that the first visible position is at least 0 skips the
     * -1 returned when no item is laid out.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }

}
