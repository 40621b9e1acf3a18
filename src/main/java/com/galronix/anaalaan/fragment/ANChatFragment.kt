/*
 * Shows a paged list of chat users fetched from the chat list API, lets the user search the pages
 * loaded so far, and opens a one-to-one chat channel when a row is tapped. Each load sends
 * pageNumber in an ANBaseRequest, and the response handler passes the rows to setUserData, which
 * fills or creates the adapter. Scrolling to the end, pull-to-refresh, searching and clearing the
 * search all work by resetting the shared paging fields (pageNumber, totalItemCount,
 * isInitialLoad, isLoading) before loading or redisplaying. A tap creates a channel and starts
 * ANLiveChatActivity for a result, and the returned first message is written back into the tapped
 * user.
 */
package com.galronix.anaalaan.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANChatListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANBaseRequest
import com.galronix.anaalaan.api.response.chat.ANChatListResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.chat.ANLiveChatActivity
import com.galronix.anaalaan.fragment.leaderboard.ANLeaderBoardListDetailsFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANUtils

import io.caltevia.sdk.BaseChannel
import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException
import io.caltevia.sdk.GroupChannel

import java.io.Serializable

import kotlinx.android.synthetic.main.fragment_chat_list.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANChatFragment : ANBaseFragment(), ANChatListAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private var linearLayoutManager: LinearLayoutManager? = null
    private var chatListAdapter: ANChatListAdapter? = null
    /**
     * True while a scroll-triggered page request is in flight; loadMoreItems checks it before
     * asking for more.
     */
    private var isLoading: Boolean = false
    /**
     * The server's totalCount for the current listing, compared with the adapter's row count to
     * decide whether more pages exist; 0 turns paging off, as during a search.
     */
    private var totalItemCount: Int = 0
    /**
     * Makes the next setUserData play the first-load animation; cleared after one use.
     */
    private var isInitialLoad: Boolean = false
    private var pageNumber: Int = 1
    /**
     * The last page the server answered, kept with serverTotalCount so clearing the search can
     * resume paging where it stopped.
     */
    private var loadedPageNumber: Int = 1
    private var serverTotalCount: Int = 0
    /**
     * The user whose chat was last opened, kept so onActivityResult can update it.
     */
    var userDataMain: ANUserData? = null
    var filteredNames: ArrayList<ANUserData>? = ArrayList<ANUserData>()
    var anUserData: ArrayList<ANUserData>? = ArrayList<ANUserData>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        pageNumber = 1
        totalItemCount = 0
        isInitialLoad = true
        // Both the data and the reference are dropped, so the first setUserData builds a fresh
        // adapter.
        chatListAdapter?.clearData()
        chatListAdapter = null
        // A chat opened before this list (from a profile or a notification) asks no second load.
        ANConstants.CHAT_PAGE_ENTERED = false
        // enqueue returns at once, so the layout manager and listeners below are in place before
        // the response is handled.
        getChatList()
        linearLayoutManager = LinearLayoutManager(activityContext!!)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        requireView().chat_list.layoutManager = linearLayoutManager
        setListeners()
    }

    private fun setListeners() {
        requireView().swipeRefresh.setOnRefreshListener(this)
        requireView().chat_list?.addOnScrollListener(object :
            ANLeaderBoardListDetailsFragment.PaginationScrollListener(linearLayoutManager!!) {
            override fun loadMoreItems() {
                // Runs on every scroll event at the end of the list. isLoading stops repeat
                // requests until setUserData or a failed load clears it, and paging stops once the adapter holds
                // the server's totalCount.
                if (!isLoading && totalItemCount > (chatListAdapter?.itemCount ?: 0)) {
                    isLoading = true
                    pageNumber++
                    getChatList()
                }
            }
        })

        requireView().swipeRefresh.setColorSchemeResources(
            R.color.theme_color,
            R.color.theme_color,
            R.color.theme_color,
            R.color.theme_color
        )

        requireView().search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    filter(s.toString())
                } else {
                    // Clearing the search restores all loaded users. Dropping the adapter
                    // makes setUserData build a fresh one and replay the initial animation.
                    pageNumber = loadedPageNumber
                    totalItemCount = serverTotalCount
                    isInitialLoad = true
                    requireView().chat_list.adapter = null
                    chatListAdapter = null
                    if (anUserData != null) {
                        requireView().no_data.visibility = View.GONE
                        setUserData(ArrayList(anUserData!!))
                    } else {
                        requireView().no_data.visibility = View.VISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Case-insensitive substring match on username. Users with a null or empty username never
     * match. The users in anUserData, every page loaded so far, are searched.
     */
    private fun filter(text: String) {
        // The match list is rebuilt from scratch on every keystroke.
        filteredNames?.clear()
        anUserData?.forEach {
            if (it != null) {
                val name = it.username
                if (name != null && "" != name) {
                    if (name.contains(text, true)) {
                        filteredNames?.add(it)
                    }
                }
            }
        }
        pageNumber = 1
        // A total of 0 makes loadMoreItems' check fail, so no pages load while a search result is
        // shown.
        totalItemCount = 0
        isInitialLoad = true
        requireView().chat_list.adapter = null
        chatListAdapter = null
        if (filteredNames != null) {
            requireView().no_data.visibility = View.GONE
            // isUserList true keeps setUserData from showing no_data.
            setUserData(filteredNames, true)
        }
    }

    override fun onRefresh() {
        pageNumber = 1
        totalItemCount = 0
        isInitialLoad = true
        // Unlike filter, the adapter object is kept and only emptied; page 1 also restarts
        // anUserData in the response handler.
        chatListAdapter?.clearData()
        getChatList()
    }

    private fun getChatList() {
        // The full-screen progress is skipped during pull-to-refresh, so only one spinner shows.
        if (!requireView().swipeRefresh.isRefreshing) {
            requestDidStart()
        }
        val request: ANBaseRequest = ANBaseRequest()
        request.page = pageNumber
        ANRetrofitClient.create(activityContext).chatList(request)
            .enqueue(object : Callback<ANChatListResponse> {
                override fun onFailure(call: Call<ANChatListResponse>, t: Throwable) {
                    requestDidFinish()
                    onPageLoadFailed()
                    // The fragment's view may be gone by the time the callback runs, so it is
                    // checked before the spinner is touched.
                    if (view?.swipeRefresh != null) {
                        if (requireView().swipeRefresh.isRefreshing) {
                            requireView().swipeRefresh.isRefreshing = false
                        }
                    }
                    showToast(t.localizedMessage)
                }

                override fun onResponse(
                    call: Call<ANChatListResponse>,
                    response: Response<ANChatListResponse>
                ) {
                    requestDidFinish()
                    // requireView throws when the view is gone, so the load is rolled back and
                    // nothing else is touched.
                    if (view == null) {
                        onPageLoadFailed()
                        return
                    }
                    if (requireView().swipeRefresh != null) {
                        if (requireView().swipeRefresh.isRefreshing) {
                            requireView().swipeRefresh?.isRefreshing = false
                        }
                    }
                    val response1: ANChatListResponse? =  response.body()
                    if (null != response1) {
                        if (ANApiConstants.SUCCESS_CODE == response1.statusCode) {
                            // Expects a page block with totalCount on every success; a missing one
                            // throws here.
                            totalItemCount = response1.page?.totalCount!!
                            serverTotalCount = totalItemCount
                            loadedPageNumber = pageNumber
                            val chatListData = response1.data?.chatListData
                            if (!chatListData.isNullOrEmpty()) {
                                // anUserData keeps every loaded page for the search; page 1 starts
                                // it again.
                                if (pageNumber == 1) anUserData = ArrayList()
                                anUserData?.addAll(chatListData)
                                requireView().no_data.visibility = View.GONE
                                setUserData(chatListData as ArrayList<ANUserData>)
                            } else {
                                requireView().no_data.visibility = View.VISIBLE
                            }

                        } else if (ANApiConstants.SESSION_OUT_CODE == response1.statusCode) {
                            (activityContext as ANBaseActivity).logout()
                        } else {
                            onPageLoadFailed()
                            showToast(response1.message)
                        }
                    } else {
                        // A missing body, as with a non-2xx reply, is treated as a failed load.
                        onPageLoadFailed()
                    }
                }

            })
    }

    private fun setUserData(
        userList: ArrayList<ANUserData>?,
        isUserList: Boolean = false
    ) {

        if (null != userList) {
            // An existing adapter is reused; the click listener is set only when the adapter is
            // built.
            if (null != chatListAdapter) {
                chatListAdapter?.setChatUsers(userList)
            } else {
                chatListAdapter = ANChatListAdapter(activityContext)
                requireView().chat_list.adapter = chatListAdapter
                chatListAdapter?.setChatUsers(userList)
                chatListAdapter?.setOnItemClickListener(this)
            }
        } else {
            if (!isUserList)
                requireView().no_data.visibility = View.VISIBLE
        }
        // Runs even when userList is null, and always clears isLoading, so a finished load lets
        // the next scroll request again.
        runLayoutAnimation(isInitialLoad)
        isLoading = false
        isInitialLoad = false
    }

    private fun onPageLoadFailed() {
        // Undoes the increment made in loadMoreItems so the next scroll asks for the same page
        // again. Example: page 3 fails, pageNumber returns to 2, and the next scroll raises it to
        // 3. Page 1 is never decremented.
        if (isLoading && pageNumber > 1) pageNumber--
        isLoading = false
    }

    override fun onItemClick(userData: ANUserData) {
        userDataMain = userData
        // Stored first so the returned message can be written back to this same object.
        connectChat(userDataMain!!)
    }

    private fun connectChat(userData: ANUserData) {
        // The channel's members are the signed-in CalteVia user and the tapped user.
        GroupChannel.create(
            "OneToOne",
            arrayOf(CalteVia.getCurrentUser().id, userData.id),
            true,
            object : BaseChannel.CreateListener {
                override fun onResult(
                    channel: BaseChannel?,
                    e: CalteViaException?
                ) {
                    // The exception e is not inspected; any null channel gives the same toast.
                    if (null == channel) {
                        showToast(resources.getString(R.string.chat_not_exist))
                        return
                    }
                    val intent = Intent(activityContext, ANLiveChatActivity::class.java)
                    intent.putExtra("channelType", "group")
                    intent.putExtra("participantState", BaseChannel.ChannelType.GROUP.name)
                    intent.putExtra("channelId", channel.id)
                    intent.putExtra("USER_DATA", userData as Serializable)
                    // The request code lets onActivityResult tell this return apart from others.
                    startActivityForResult(intent, ANConstants.CHAT_REQUEST_CODE)
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ANConstants.CHAT_REQUEST_CODE) {
            // Runs on every return from the chat, whatever the result code.
            ANUtils.setLanguage(activityContext, "ar")
            if (resultCode == AppCompatActivity.RESULT_OK) {
                if (userDataMain != null) {
                    // On RESULT_OK the returned intent must carry USER_DATA; a missing extra makes
                    // the cast throw.
                    val messageData = data?.getSerializableExtra("USER_DATA")
                            as ANUserData
                    userDataMain!!.firstMessage = messageData.firstMessage
                }
                // Only redraws the rows; no new page is fetched.
                refresh()
            }
        }
    }

    /**
     * The parameter shadows the field; the field is cleared at the end either way.
     */
    private fun runLayoutAnimation(isInitialLoad: Boolean = false) {
        // Returns early once the fragment is detached, since the animation needs a context.
        if (context == null) return
        if (isInitialLoad) {
            ANUtils.animateRecyclerBottomAnimation(context!!, requireView().chat_list, true)
        } else {
            ANUtils.animateRecyclerBottomAnimation(context!!, requireView().chat_list)
        }
        this.isInitialLoad = false
    }

    /**
     * Redraws the current rows without a network request.
     */
    fun refresh() {
        chatListAdapter?.notifyDataSetChanged()
    }

    /**
     * Calls loadMoreItems whenever a scroll leaves the last item on screen; callers must guard
     * against repeat requests themselves.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = layoutManager.childCount
            val totalItemCount = layoutManager.itemCount
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // Example: 20 items, first visible at 14 and 6 on screen gives 20 >= 20, so it fires.
            // findFirstVisibleItemPosition gives -1 for an empty list, which the second check
            // rejects.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMoreItems()
            }
        }

        abstract fun loadMoreItems()
    }
}
