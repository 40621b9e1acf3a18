/*
 * A search screen that sends the typed text to the user-search API, shows the matches in a paged
 * list, and lets the user follow, unfollow or open a user's profile. Each text change resets
 * paging and requests page 1. Scrolling to the bottom requests the next page while no page request
 * is pending and fewer rows have been added than the server's total count. Pages are appended to
 * one adapter that is kept until the text changes. A local broadcast receiver, registered in
 * onViewCreated and unregistered in onDestroyView, updates a listed user's follow state.
 */
package com.galronix.anaalaan.fragment.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANSearchUsersListAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANSearchRequest
import com.galronix.anaalaan.api.request.ANUserRequest
import com.galronix.anaalaan.api.response.user.ANUserProfileResponse
import com.galronix.anaalaan.api.response.user.ANUserSearchResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.utils.ANDialog
import com.galronix.anaalaan.utils.ANDialogCallBack
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.wang.avi.AVLoadingIndicatorView
import java.util.Objects
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANSearchUsersFragment: ANBaseFragment(), ANSearchUsersListAdapter.ItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passes the user id and new follow flag from a BROADCAST_USER_LIST_INTENT to the adapter;
     * when no results have been shown yet the adapter is null and the update is dropped.
     * showUsersProfile also passes this action name to the profile screen.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            if(intent!=null && intent.action == ANConstants.BROADCAST_USER_LIST_INTENT) {
                val userId = intent.getStringExtra(ANConstants.USER_ID)
                val followChanged = intent.getBooleanExtra(ANConstants.IS_FOLLOW, false)
                searchUsersListAdapter?.setFollowOrUnFollow(userId, followChanged)
            }
        }
    }
    /**
     * Kept so that a newer search can cancel a request still in flight; the cancelled call's
     * onFailure then returns without touching any state.
     */
    private var userSearchCall: Call<ANUserSearchResponse>?=null
    /**
     * Page number for the next request. It is reset to 1 on new text and advanced only in
     * setUserData, so an empty or failed response leaves it unchanged and the same page is
     * requested again.
     */
    private var pageNumber = 1
    /**
     * Blocks scroll-triggered loads while a next-page request is pending. It is set just before
     * that request and cleared when a call finishes, unless the call was cancelled.
     */
    private var loading = false
    /**
     * Total match count from the latest response's page info, or 0 when the body or page is
     * missing.
     */
    private var totalItemCount = 0
    private var linearLayoutManager:LinearLayoutManager?=null
    
    private var searchUsersListAdapter: ANSearchUsersListAdapter?=null
    /**
     * Number of users added for the current text. With a total of 45 and pages of 20, sizes 20 and
     * 40 are below 45, so more pages load; at 45 loading stops.
     */
    private var totalItemSize:Int = 0
    var isLoaded: Boolean = false

    /**
     * Text reused for next-page requests; it becomes "" when the box is cleared.
     */
    var searchString:String?=null
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it.
     */
    var dialog:ANDialog?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_search_users, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, IntentFilter(
            ANConstants.BROADCAST_USER_LIST_INTENT))
       
        initViews()
    }

    /**
     * Method to init views.
     */
    private fun initViews(){
        // The scroll listener reads counts from this manager, so it must be set before
        // initScroller runs; that method dereferences it with !!.
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.user_search_list).layoutManager = linearLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(
            R.color.theme_color,
            R.color.theme_color,
            R.color.theme_color
        )
        setListeners()
        initScroller()
       
        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Non-empty text starts a fresh search. Dropping the adapter makes setUserData build a
            // new one, so results for the old text are not appended to.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString().isNotEmpty()){
                    searchString = s.toString()
                    pageNumber = 1
                    totalItemSize = 0
                    searchUsersListAdapter = null
                    requireView().findViewById<RecyclerView>(R.id.user_search_list).adapter = null
                    userSearch(s)
                } else{
                    // Clearing the box only empties the list; no request is sent, and any request
                    // already running can still fill the list later.
                    requireView().findViewById<RecyclerView>(R.id.user_search_list).adapter = null
                    searchString = ""
                   
                }
            }
        })
       
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated, so each view lifetime has exactly one
        // registration.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
    }

    private fun initScroller() {
        requireView().findViewById<RecyclerView>(R.id.user_search_list)?.addOnScrollListener(object :
            PaginationScrollListener(linearLayoutManager!!) {
            // A page is loaded only when no page request is pending and the server reported more
            // users than have been added so far.
            override fun loadMoreItems() {
                if(!loading) {
                    if(totalItemCount>totalItemSize) {
                        loading = true
                        userSearch(searchString)
                    }
                }
            }
        })
    }

    /**
     * Calls loadMoreItems on every scroll event where the last visible row reaches the end of the
     * list. With 10 rows on screen, the first at position 35 and 45 items, 10 + 35 >= 45 triggers
     * it. Repeated events at the bottom rely on the caller's loading flag.
     */
    abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
        RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            val itemCount: Int = layoutManager.childCount
            val totalItemCount: Int = layoutManager.itemCount
            val firstItemPosition: Int = layoutManager.findFirstVisibleItemPosition()

            if (itemCount + firstItemPosition >= totalItemCount) {
                // findFirstVisibleItemPosition gives -1 when nothing is shown, so an empty list
                // never triggers a load.
                if (firstItemPosition >= 0) {
                    loadMoreItems()
                }
            }
        }


        abstract fun loadMoreItems()

    }
    /**
     * Shows the host activity's shared header with the search title and icon, and hides its dotted
     * menu.
     */
    fun setHeader(){
        activityContext.findViewById<View>(R.id.header_container).visibility = View.VISIBLE
        activityContext.findViewById<View>(R.id.doted_menu).visibility = View.GONE
        (activityContext.findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text))?.text = getString(R.string.slider_search)
        val pageLogoIcon =  activityContext.findViewById<ImageView>(R.id.page_logo_icon)
        pageLogoIcon?.background =
            ANUtils.getDrawable(activityContext, R.drawable.slider_search_icon)
    }

    private fun setListeners(){
        requireView().findViewById<SwipeRefreshLayout>(
            R.id.swipeRefresh).setOnRefreshListener(this)
    }

    ///retrofit request////
    private fun userSearch(s: CharSequence?){
        // The request carries the raw text and the current pageNumber.
        val request = ANSearchRequest().apply {
            this.search = s.toString()
            this.page = pageNumber
        }
       
        requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator).visibility = View.VISIBLE
        // Cancelling the previous call stops an older, slower response from adding stale results
        // for text that has since changed.
        if(userSearchCall!=null)
            userSearchCall?.cancel()
        userSearchCall = ANRetrofitClient.create(activityContext).userSearch(request)
        userSearchCall?.enqueue(object : Callback<ANUserSearchResponse>{
            override fun onFailure(call: Call<ANUserSearchResponse>, t: Throwable) {
                // A newer call owns the indicator and the loading flag, so a cancelled call
                // returns before changing either.
                if(call.isCanceled) return
                loading = false
                view?.findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)?.visibility = View.GONE
            }

            override fun onResponse(
                call: Call<ANUserSearchResponse>,
                response: Response<ANUserSearchResponse>
            ) {
                // loading is cleared before the view check, so later scrolls can still load even
                // when this fragment's view is already gone.
                loading = false
                if(view == null) return
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loading_indicator)?.visibility = View.GONE
                totalItemCount = response.body()?.page?.totalCount ?: 0
                if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!=null &&
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                        false
                }
                // Results are used only if the list is non-empty and the search box still has
                // text. Otherwise the list is emptied and passed to addData, so nothing is added.
                response.body()?.data?.users?.let {
                    if(it.isNotEmpty() &&
                            requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.search_view).text?.isNotEmpty()!!){
                      setUserData(it as ArrayList<ANUserData>)
                    } else{
                        val list = it as ArrayList<ANUserData>
                        list.clear()
                        searchUsersListAdapter?.addData(list)
                    }
                }
            }
        })
    }

    /**
     * The profile is added on top of R.id.container, not swapped in, and put on the back stack.
     * Back therefore returns to this search with its results intact.
     */
    private fun showUsersProfile(userData: ANUserData) {
        
        val usersProfileFragment = ANUsersProfileFragment()
        val args = Bundle()
        args.putSerializable("USER_DATA", userData)
        args.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
        usersProfileFragment.arguments = args
        activityContext.supportFragmentManager.beginTransaction()
            .add(R.id.container, usersProfileFragment, "showUsersProfile")
            .addToBackStack("showUsersProfile").commit()
    }

    /**
     * Counts the new rows and advances the page. The first page builds the adapter, and later
     * pages append to the one that already exists.
     */
    private fun setUserData(userList: List<ANUserData>){
        totalItemSize+=userList.size
        pageNumber++
        if(searchUsersListAdapter!=null){
            requireView().findViewById<RecyclerView>(R.id.user_search_list).adapter = searchUsersListAdapter
            searchUsersListAdapter!!.itemClickListener = this@ANSearchUsersFragment
            searchUsersListAdapter!!.addData(userList as ArrayList<ANUserData>)
        }else{
            searchUsersListAdapter = ANSearchUsersListAdapter(activityContext, userList as ArrayList<ANUserData>)
            requireView().findViewById<RecyclerView>(R.id.user_search_list).adapter = searchUsersListAdapter
            searchUsersListAdapter!!.itemClickListener = this@ANSearchUsersFragment
        }
    }

    /**
     * Rows for admin users do not open a profile.
     */
    override fun onItemClick(userData: ANUserData) {
        if(!userData.isAdminUser)
            showUsersProfile(userData)
    }

    /**
     * Following happens at once; unfollowing first asks for confirmation.
     */
    override fun onClickToggleFollow(view: View, userData: ANUserData) {
        if(!userData.isFollowing)
            followUserApiCall(view, userData)
        else
          dialogUnFollow(view, userData)
    }

    private fun dialogUnFollow(v: View, userData: ANUserData){
        dialog = ANDialog(activityContext,
            R.layout.ana_al_aan_dailog,
            R.drawable.user_profile_unfollow_icon ,
            getString(R.string.are_you_sure_unfollow),
            R.string.okay,
            R.string.cancel,
            object : ANDialogCallBack {
                // The unfollow request is started and the dialog closes at once; the request's
                // result arrives later in its own callback.
                override fun onOk(data: Objects?, requestCode: Int) {
                    unFollowUser(v, userData)
                   
                    dialog?.dismiss()
                }

                override fun onCancel(data: Objects?, requestCode: Int) {
                    dialog?.dismiss()
                }
               
            },
            1,
            0,
            true,
            ANConstants.COLOR_WHITE
        )
        dialog!!.showDialog()
    }

    /**
     * A SUCCESS_CODE reply swaps the followAdd icon inside the view passed by the adapter and
     * clears the flag. SESSION_OUT_CODE logs the user out, and every other code shows the server
     * message. A reply with no body only ends the progress state, and a failed call shows the
     * error text.
     */
    private fun unFollowUser(v: View, userData: ANUserData){
        val request = ANUserRequest()
        request.userId = userData.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).unFollowUser(request).enqueue(object : Callback<ANUserProfileResponse>{
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserProfileResponse>,
                response: Response<ANUserProfileResponse>
            ) {
                requestDidFinish()
                response.body()?.let {

                    if(ANApiConstants.SUCCESS_CODE==it.statusCode){
                        v.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_add_icon)
                        userData.isFollowing = false
                    }

                    if(ANApiConstants.SESSION_OUT_CODE ==it.statusCode){
                        (activityContext as ANBaseActivity).logout()
                    } else{
                        showToast(it.message)
                    }
                }
            }
        })
    }

    /**
     * Follows the same steps as unFollowUser, with the opposite icon and flag.
     */
    private fun followUserApiCall(v: View, userData: ANUserData){
        val request = ANUserRequest()
        request.userId = userData.id
        requestDidStart()
        ANRetrofitClient.create(activityContext).followUser(request).enqueue(object : Callback<ANUserProfileResponse>{
            override fun onFailure(call: Call<ANUserProfileResponse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }

            override fun onResponse(
                call: Call<ANUserProfileResponse>,
                response: Response<ANUserProfileResponse>
            ) {
                requestDidFinish()
                response.body()?.let {
                    if(ANApiConstants.SUCCESS_CODE==it.statusCode){
                        v.findViewById<ImageView>(R.id.followAdd).setImageResource(R.drawable.follow_icon_red_small)
                        userData.isFollowing = true
                    }
                    if(ANApiConstants.SESSION_OUT_CODE ==it.statusCode){
                        (activityContext as ANBaseActivity).logout()
                    } else {
                        showToast(it.message)
                    }
                }
            }
        })
    }

    /**
     * A pull to refresh only stops the spinner; no request is sent and the list stays as it is.
     */
    override fun onRefresh() {
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!=null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
    }

}
