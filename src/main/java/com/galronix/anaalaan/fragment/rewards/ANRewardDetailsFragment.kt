/*
 * Shows one reward's details and runs the actions a user can take on it. On view creation it reads
 * entry flags and ids from the arguments and sends a details request. The success callback stores
 * the reward, its reviews, the user's own review and review points in fields. It then calls
 * setRewardsDetailsPage, which fills the page and chooses the visible button rows, and
 * setUpMedias, which fills the media pager. Every click goes through onClick to the share,
 * bookmark, buy, use, gift, rate or map flow, and most of these read the fields filled by that
 * fetch. Buying takes two calls: a validity check, then the purchase after a confirmation dialog.
 */
package com.galronix.anaalaan.fragment.rewards

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANPagerAdapter
import com.galronix.anaalaan.adapter.ANReviewAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANRewardBookmarkRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardPurchaseUrlRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardsDetailsRequest
import com.galronix.anaalaan.api.response.rewards.ANRewardBookmarkResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardPurchaseValidResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsPurchaseResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.post.ANPostInfoMediaFragment
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.formatDateFromDateString
import com.galronix.anaalaan.utils.formatTo
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.loadIntentUrl
import com.galronix.anaalaan.utils.navigate
import com.galronix.anaalaan.utils.startActivityWithAnim
import com.galronix.anaalaan.utils.toDate
import com.galronix.anaalaan.views.ANBaseTextView
import com.galronix.anaalaan.views.ANGothamBookTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.pixelcan.inkpageindicator.InkPageIndicator

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the single click listener for every button it wires up. Some of those views (share,
 * bookmark, rating, header) are looked up in the host activity rather than in this fragment's
 * view, so the activity layout must contain them.
 */
class ANRewardDetailsFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * Comes from the REWARD_ID argument. It is sent with the details, bookmark, validity and
     * purchase requests and passed to the reviews and ticket screens.
     */
    private var rewardId: String? = null
    /**
     * These three entry flags default to false and are overwritten from the arguments.
     * setRewardsDetailsPage reads them with !!, and their order of checks there decides which
     * button rows show.
     */
    private var isFromMyRewardsValid: Boolean? = false
    private var isFromMyRewardsUsed: Boolean? = false
    private var isFromRewardsNew: Boolean? = false
    private var pdfView = true
    /**
     * Optional. It is added to the details and validity requests only when it is neither null nor
     * empty.
     */
    private var userRewardId: String? = null
    /**
     * Null until the first successful details response. Click handlers that dereference it with !!
     * depend on that response having arrived.
     */
    var rewardDetails: ANRewardsData? = null
    /**
     * Passed on in intents after a cast to ArrayList, so it must hold a list of that class.
     */
    private var reviewListData: List<ANReview>? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the whole Data payload of the details response, not only a list. Tickets and medias
     * are read from it, and the ticket details screen receives it as a Serializable.
     */
    private var rewardsDetailsDataList: ANRewardsDetailsResponse.Data? = null
    private var myReview: ANReview? = null
    private var reviewPointsData: ANRewardsDetailsResponse.Points? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_reward_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set before the arguments are read. They only route clicks and do not
        // depend on the argument values.
        initViews()
        // Each flag stays false when its key is absent, because getBoolean returns the false
        // default.
        arguments?.getBoolean(ANConstants.REWARDS_VALID_PAGE, false)?.let {
            isFromMyRewardsValid = it
        }
        arguments?.getBoolean(ANConstants.REWARDS_USED_PAGE, false)?.let {
            isFromMyRewardsUsed = it
        }
        arguments?.getBoolean(ANConstants.REWARDS_NEW_PAGE, false)?.let {
            isFromRewardsNew = it
        }
        arguments?.getString(ANConstants.USER_REWARD_ID)?.let {
            userRewardId = it
        }
        // The details fetch starts only when a REWARD_ID argument exists; without it the page is
        // never bound.
        arguments?.getString(ANConstants.REWARD_ID)?.let {
            rewardId = it
            getRewardDetails(it)
        }
        // This runs after the request is enqueued. Retrofit on Android delivers callbacks on the
        // main thread, so the adapter exists before setUpMedias is called from the response.
        initMediaAdapter()
    }

    /**
     * Creates a new pager adapter, sizes the pager container with a small padding, attaches the
     * adapter to the ViewPager and binds the dot indicator to the same pager.
     */
    private fun initMediaAdapter() {
        adapter = ANPagerAdapter(childFragmentManager)
        ANUtils.setImageSize(
            activityContext,
            requireView().findViewById(R.id.pager_layout),
            ANUtils.getDimen(activityContext, R.dimen.padding_small)
        )
        requireView().findViewById<ViewPager>(R.id.image_pager).adapter = adapter
        requireView().findViewById<InkPageIndicator>(R.id.indicator)
            .setViewPager(requireView().findViewById(R.id.image_pager))
        // Starts the page list empty. setUpMedias then adds one page per media.
        adapter!!.fragments.clear()
    }

    /**
     * Set only by initMediaAdapter. pauseVideo and setUpMedias use it with !!, so they must not
     * run before onViewCreated.
     */
    private var adapter: ANPagerAdapter? = null

    /**
     * Stops playback on every media page. Pages of other fragment types are skipped.
     */
    fun pauseVideo() {
        adapter!!.fragments.let { fragmentsList ->
            for (fragment in fragmentsList) {
                if (fragment is ANPostInfoMediaFragment) {
                    fragment.stopVideo()
                }
            }
        }
    }

    /**
     * There are three outcomes. A non-empty media list shows the pager with one page per media. An
     * empty list shows the cover image. A null payload, reward or media list falls through to the
     * last block, which also shows the cover image. Example: three medias give a visible pager
     * with three pages and a visible indicator.
     */
    fun setUpMedias() {
        rewardsDetailsDataList?.let { rewardsDetailsDataList ->
            rewardsDetailsDataList.rewardDetails?.let { rewardsDetails ->
                rewardsDetails.medias?.let { mediasList ->
                    if (mediasList.isNotEmpty()) {
                        // A single page needs no dot indicator, so it is hidden; two or more pages
                        // show it.
                        if (mediasList.size == 1) {
                            requireView().findViewById<InkPageIndicator>(R.id.indicator)
                                ?.visibility = View.GONE
                        } else {
                            requireView().findViewById<InkPageIndicator>(R.id.indicator)
                                ?.visibility = View.VISIBLE
                        }
                        requireView().findViewById<ViewPager>(R.id.image_pager)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.pager_layout)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.cover_image)?.visibility =
                            View.GONE
                        // Each media becomes one ANPostInfoMediaFragment page. Its URL, type and
                        // thumbnail are passed as arguments under these string keys, and the page
                        // is appended to the adapter's existing list.
                        for (item in mediasList) {
                            val bundle = Bundle()
                            bundle.putString("MEDIA_TYPE_URL", item.url)
                            bundle.putString("MEDIA_TYPE", item.mediaType)
                            bundle.putString("MEDIA_THUMP_IMG", item.image)
                            val fragment = ANPostInfoMediaFragment()
                            fragment.arguments = bundle
                            adapter!!.fragments.add(fragment)
                            adapter!!.notifyDataSetChanged()
                        }
                        // Returning here skips the fallback block below, which would otherwise
                        // hide the pager that was just filled.
                        return
                    } else {
                        requireView().findViewById<InkPageIndicator>(R.id.indicator)
                            ?.visibility = View.GONE
                        requireView().findViewById<ViewPager>(R.id.image_pager)?.visibility =
                            View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.pager_layout)?.visibility =
                            View.GONE
                        requireView().findViewById<ImageView>(R.id.cover_image)?.visibility =
                            View.VISIBLE
                        return
                    }
                }
            }
        }
        // Reached only when the payload, the reward or its media list is null.
        requireView().findViewById<InkPageIndicator>(R.id.indicator)?.visibility = View.GONE
        requireView().findViewById<ViewPager>(R.id.image_pager)?.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.pager_layout)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.cover_image)?.visibility = View.VISIBLE
    }

    /**
     * Re-fetches with the stored id. It requires rewardId to have been set from the arguments,
     * because the !! throws otherwise.
     */
    fun refresh() {
        getRewardDetails(rewardId!!)
    }

    private fun initViews() {
        setListeners()
        // Records this screen under the name reward_detail.
        ANFireBaseAnalytics.trackScreen(activityContext, "reward_detail")
    }

    /**
     * Share and bookmark each have two buttons, one in the activity and one suffixed with an
     * underscore in this fragment; both of a pair lead to the same action.
     */
    private fun setListeners() {
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.getItNow).setOnClickListener(this)
        activityContext.findViewById<ImageView>(R.id.share).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.share_).setOnClickListener(this)
        activityContext.findViewById<ImageView>(R.id.bookmark).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.bookmark_).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.ticket_view).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate).setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.location).setOnClickListener(this)
    }

    /**
     * Matches the clicked view by equality against views looked up again on each click. The first
     * matching branch runs, and a view that matches no branch does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore) -> {
                showViewMore()
            }
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.getItNow) -> {
                rewardPurchaseValidCheck()
            }
            activityContext.findViewById<ImageView>(R.id.share) -> {
                // Nothing happens until a loaded reward has a share link. The link is sent as
                // plain text through a system chooser.
                rewardDetails?.share_link?.let { shareLink ->
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                    activityContext.startActivity(Intent.createChooser(shareIntent, "Share link!"))
                }
            }
            requireView().findViewById<ImageView>(R.id.share_) -> {
                rewardDetails?.share_link?.let { shareLink ->
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
                    activityContext.startActivity(Intent.createChooser(shareIntent, "Share link!"))
                }
            }
            activityContext.findViewById<ImageView>(R.id.bookmark) -> {
                // Only the reward id is sent; the new bookmark state is taken from the response.
                callBookmark(rewardId)
            }
            requireView().findViewById<ImageView>(R.id.bookmark_) -> {
                callBookmark(rewardId)
            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now) -> {
                callUseItNow()
            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.ticket_view) -> {
                getOfficeLocation()
            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift) -> {
                sendAsGift()
            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate) -> {
                rateNow()
            }
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.location) -> {
                // Opens navigation to the reward's own coordinates. Nothing happens if the reward
                // has not loaded yet.
                rewardDetails?.let { rewardData ->
                    navigate(
                        activityContext,
                        rewardData.latitude?.toDouble(),
                        rewardData.longitude?.toDouble()
                    )
                }
            }
        }
    }

    /**
     * Opens the rating screen in the container activity with the reward, review list, own review
     * and review points from the last details fetch, with IS_USED_RATING set to true.
     */
    private fun rateNow() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardDetails)
        intent.putExtra(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA, reviewListData as ArrayList<ANReview>)
        intent.putExtra(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA, myReview)
        intent.putExtra(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA, reviewPointsData)
        intent.putExtra(ANConstants.IS_USED_RATING, true)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 27)
        startActivity(intent)
    }

    /**
     * Navigates to the store coordinates rather than the reward's location. apply on the nullable
     * reward means that null coordinates are passed when nothing has loaded.
     */
    private fun getOfficeLocation() {
        rewardDetails.apply {
            navigate(
                activityContext,
                this?.anaalaanStoreLatitude?.toDouble(),
                this?.anaalaanStoreLongitude?.toDouble()
            )
        }
    }

    /**
     * Opens the gift screen in the container activity, passing only the reward.
     */
    private fun sendAsGift() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardDetails)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.send_reward_as_gift))
        intent.putExtra("FRAGMENT_ID", 8)
        startActivity(intent)
    }

    // Reward types: 1 = voucher, 2 = promo code, 3 = ticket
    private fun callUseItNow() {
        // Requires a loaded reward because of the !!. Type ids other than 1, 2 and 3 do nothing.
        rewardDetails!!.rewardTypeId?.let { rewardTypeId ->
            when (rewardTypeId) {
                1 -> {
                    // For vouchers the review data goes along as well, as in rateNow.
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardDetails)
                    intent.putExtra(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA, reviewListData as ArrayList<ANReview>)
                    intent.putExtra(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA, myReview)
                    intent.putExtra(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA, reviewPointsData)
                    intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                    intent.putExtra("FRAGMENT_ID", 7)
                    startActivity(intent)
                }
                2 -> {
                    val intent = Intent(activityContext, ANContainerActivity::class.java)
                    intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardDetails)
                    intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                    intent.putExtra("FRAGMENT_ID", 29)
                    startActivity(intent)
                }
                3 -> {
                    // Exactly one ticket opens its URL directly. Zero tickets, or two or more,
                    // open the ticket list screen with all tickets and the reward. Example: one
                    // ticket opens the URL; three tickets open the list.
                    if (rewardsDetailsDataList?.ticket!!.size == 1) {
                        activityContext.loadIntentUrl(rewardsDetailsDataList?.ticket!![0].ticket)
                    } else {
                        val intent = Intent(activityContext, ANContainerActivity::class.java)
                        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
                        intent.putExtra("FRAGMENT_ID", ANConstants.TICKET_FRAGMENT)
                        intent.putExtra(ANConstants.TICKET_DATA, rewardsDetailsDataList?.ticket as ArrayList<ANRewardsDetailsResponse.Ticket>)
                        intent.putExtra(ANConstants.REWARD_DETAILS_DATA, rewardDetails as ANRewardsData)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * The first step of Get It Now asks the server whether this reward can still be bought. Only a
     * valid answer moves on to the points check and the dialogs.
     */
    private fun rewardPurchaseValidCheck() {
        val request = ANRewardPurchaseUrlRequest()
        request.rewardId = rewardId
        if (!userRewardId.isNullOrEmpty()) {
            request.userRewardId = userRewardId
        }
        requestDidStart()
        ANRetrofitClient.create(activityContext).rewardPurchaseValid(request)
            .enqueue(object : Callback<ANRewardPurchaseValidResponse> {
                override fun onResponse(
                    call: Call<ANRewardPurchaseValidResponse>,
                    response: Response<ANRewardPurchaseValidResponse>
                ) {
                    // The loading state is ended in both callbacks before anything else, so it is
                    // cleared even when the body is null and the method returns early.
                    requestDidFinish()
                    val responseData = response.body() ?: return
                    // 10000 = success, 30000 = session no longer valid
                    when (responseData.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // Nothing happens when a success response carries no data.
                            responseData.data?.let { rewardPurchaseValidResponse ->
                                if (rewardPurchaseValidResponse.validPurchase!!) {
                                    getItNowClick()
                                } else {
                                    showNotValidDialog()
                                }
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseData.message)
                        }
                    }
                }

                override fun onFailure(call: Call<ANRewardPurchaseValidResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })
    }

    /**
     * Vouchers and promo codes compare the user's stored points with the required points; equal
     * counts as enough. Example: 500 stored and 300 required shows the buying dialog, while 200
     * stored shows the not-enough-points dialog. Tickets go to the ticket details screen instead.
     */
    private fun getItNowClick() {
        rewardDetails?.let { rewardData ->
            when {
                rewardData.rewardTypeId == 1 || rewardData.rewardTypeId == 2
                -> {
                    if (ANPreference.getUserPoints(activityContext)!!.toInt() >= rewardData.requiredPoints!!) {
                        showConfirmationDialog(true)
                    } else {
                        showConfirmationDialog(false)
                    }
                }
                rewardData.rewardTypeId == 3 -> {
                    showTicketDetailsPage()
                }
            }
        }
    }


    /**
     * The parameter shadows the field; refresh passes the field's value. userRewardId is added
     * only when it is not empty, as in the validity check.
     */
    private fun getRewardDetails(rewardId: String?) {
        val request = ANRewardsDetailsRequest()
        request.id = rewardId
        if (!userRewardId.isNullOrEmpty()) {
            request.userRewardId = userRewardId
        }
        requestDidStart()
        ANRetrofitClient.create(activityContext).rewardDetails(request)
            .enqueue(object : Callback<ANRewardsDetailsResponse> {
                override fun onResponse(
                    call: Call<ANRewardsDetailsResponse>,
                    response: Response<ANRewardsDetailsResponse>
                ) {
                    requestDidFinish()
                    val responseData = response.body() ?: return
                    when (responseData.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // Stops before touching any view if the fragment's view has been
                            // destroyed by the time the response arrives.
                            if (this@ANRewardDetailsFragment.view == null) return
                            // All fields are stored before setRewardsDetailsPage and setUpMedias
                            // run, because both read them rather than their argument.
                            rewardsDetailsDataList = responseData.data
                            responseData.data?.rewardDetails?.let { rewardsData ->
                                this@ANRewardDetailsFragment.rewardDetails = rewardsData
                                this@ANRewardDetailsFragment.reviewListData =
                                    responseData.data?.reviewDataList
                                this@ANRewardDetailsFragment.myReview =
                                    responseData.data?.myReview
                                this@ANRewardDetailsFragment.reviewPointsData =
                                    responseData.data?.reviewPointsData
                                setRewardsDetailsPage(responseData.data!!)
                                setUpMedias()
                            } ?: run {
                                activityContext.finish()
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        // This code shows the server's message and then closes the host activity.
                        ANApiConstants.CHANGE_RESPONSE_CODE -> {
                            showToast(responseData.message)
                            activityContext.finish()
                        }
                        else -> {
                            showToast(responseData.message)
                        }
                    }
                }

                override fun onFailure(call: Call<ANRewardsDetailsResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })
    }

    /**
     * Unlike the other requests, this one shows no loading state, so the user can tap again while
     * a call is pending.
     */
    private fun callBookmark(rewardId: String?) {
        val request = ANRewardBookmarkRequest()
        request.rewardId = rewardId
        ANRetrofitClient.create(activityContext).rewardBookMark(request)
            .enqueue(object : Callback<ANRewardBookmarkResponse> {
                override fun onResponse(
                    call: Call<ANRewardBookmarkResponse>,
                    response: Response<ANRewardBookmarkResponse>
                ) {
                    val responseData = response.body() ?: return
                    when (responseData.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            responseData.data!!.let { bookmarksResponse ->
                                if (bookmarksResponse.bookmarked) {
                                    activityContext.findViewById<ImageView>(R.id.bookmark)
                                        .setImageResource(R.drawable.add_book_mark)
                                    requireView().findViewById<ImageView>(R.id.bookmark_)
                                        .setImageResource(R.drawable.add_book_mark)
                                } else {
                                    activityContext.findViewById<ImageView>(R.id.bookmark)
                                        .setImageResource(R.drawable.remove_book_marked)
                                    requireView().findViewById<ImageView>(R.id.bookmark_)
                                        .setImageResource(R.drawable.remove_book_marked)
                                }
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseData.message)
                        }
                    }
                }

                override fun onFailure(call: Call<ANRewardBookmarkResponse>, t: Throwable) {
                    showToast(t.localizedMessage)
                }
            })
    }

    /**
     * First picks the button layout from the reward type and the entry flags, then binds the
     * fields every type shares. The valid flag takes priority over the used flag, and the used
     * flag over notificationStatus. notificationStatus is consulted only when the page was not
     * opened as new. Example: a voucher opened with REWARDS_VALID_PAGE shows the my-rewards
     * buttons with send-as-gift; a promo code in the same case hides send-as-gift.
     */
    @SuppressLint("SetTextI18n")
    private fun setRewardsDetailsPage(it: ANRewardsDetailsResponse.Data) {
        rewardDetails?.rewardTypeId?.let { rewardTypeId ->
            when (rewardTypeId) {
                1 -> {
                    if (isFromMyRewardsValid!!) {
                        isFromMyRewardsPageLayoutUpdate()
                        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)
                            ?.visibility = View.VISIBLE
                    } else if (isFromMyRewardsUsed!!) {
                        rateNowView()
                    } else if (!isFromRewardsNew!!) {
                        // When no entry flag applies, the notification status chooses between the
                        // valid layout and the rate layout. Any other status leaves the default
                        // layout unchanged.
                        if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_VALID) {
                            isFromMyRewardsPageLayoutUpdate()
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)
                                ?.visibility = View.VISIBLE
                        } else if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_USED_EXPIRED) {
                            rateNowView()
                        }
                    }
                }
                2 -> {
                    if (isFromMyRewardsValid!!) {
                        isFromMyRewardsPageLayoutUpdate()
                        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)
                            ?.visibility = View.GONE
                    } else if (isFromMyRewardsUsed!!) {
                        rateNowView()
                    } else if (!isFromRewardsNew!!) {
                        if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_VALID) {
                            isFromMyRewardsPageLayoutUpdate()
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)
                                ?.visibility = View.GONE
                        } else if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_USED_EXPIRED) {
                            rateNowView()
                        }
                    }
                }
                3 -> {
                    if (isFromMyRewardsValid!!) {
                        // A ticket collected by email relabels use_it_now to view-ticket and shows
                        // the my-rewards buttons. Other collect methods hide both button rows and
                        // show only the ticket view row, whose click opens store navigation.
                        if (rewardDetails?.collect_method_id?.toInt() == ANConstants.TICKET_COLLECT_METHOD_EMAIL) {
                            pdfView = true
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now)?.text = activityContext!!.getText(R.string.view_ticket)
                            isFromMyRewardsPageLayoutUpdate()
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)?.visibility = View.GONE
                        } else {
                            pdfView = false
                            requireView().findViewById<LinearLayout>(R.id.my_rewards_buttons_layout)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.getItNow_layout)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ticket_view_layout)?.visibility = View.VISIBLE
                        }
                    } else if (isFromMyRewardsUsed!!) {
                        rateNowView()
                    } else {
                        // purchaseBy: 1 = points, 2 = price, 3 = both
                        rewardDetails?.purchaseBy?.let { purchaseBy ->
                            when (purchaseBy) {
                                1 -> {
                                    requireView().findViewById<LinearLayout>(R.id.price_layout)?.visibility =
                                        View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.points_layout)?.visibility =
                                        View.VISIBLE
                                }
                                2 -> {
                                    requireView().findViewById<LinearLayout>(R.id.price_layout)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.points_layout)?.visibility =
                                        View.GONE
                                }
                                3 -> {
                                    requireView().findViewById<LinearLayout>(R.id.price_layout)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.points_layout)?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                        if (!isFromRewardsNew!!) {
                            if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_VALID) {

                                if (rewardDetails?.collect_method_id?.toInt() == ANConstants.TICKET_COLLECT_METHOD_EMAIL) {
                                    pdfView = true
                                    requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.use_it_now)?.text = activityContext!!.getText(R.string.view_ticket)
                                    isFromMyRewardsPageLayoutUpdate()
                                    requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.send_as_gift)?.visibility = View.GONE
                                } else {
                                    pdfView = false
                                    requireView().findViewById<LinearLayout>(R.id.my_rewards_buttons_layout)?.visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.getItNow_layout)?.visibility = View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.ticket_view_layout)?.visibility = View.VISIBLE
                                }

                            } else if (rewardDetails?.notificationStatus == ANConstants.NOTIFICATION_TYPE_REWARD_DETAILS_USED_EXPIRED) {
                                rateNowView()
                            }
                        }
                    }
                    // The date and time block is shown for every ticket, whichever branch ran
                    // above.
                    requireView().findViewById<LinearLayout>(R.id.dateAndTime)?.visibility = View.VISIBLE
                }
            }
        }

        // Requires a non-null bookmarked value, and sets the icons of both bookmark buttons from
        // it.
        if (rewardDetails?.bookmarked!!) {
            activityContext.findViewById<ImageView>(R.id.bookmark)
                ?.setImageResource(R.drawable.add_book_mark)
            requireView().findViewById<ImageView>(R.id.bookmark_)
                ?.setImageResource(R.drawable.add_book_mark)
        } else {
            activityContext.findViewById<ImageView>(R.id.bookmark)
                ?.setImageResource(R.drawable.remove_book_marked)
            requireView().findViewById<ImageView>(R.id.bookmark_)
                ?.setImageResource(R.drawable.remove_book_marked)
        }

        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.price)?.let {
            // Spaces pad the value. showConfirmationDialog later copies the points text, padding
            // included, from the matching points view.
            it.text = " ${rewardDetails?.price} "
        }

        // The cover image is loaded and sized only when a cover URL exists, with the same padding
        // as the pager.
        rewardDetails?.coverImage?.let {
            requireView().findViewById<ImageView>(R.id.cover_image)?.apply {
                loadImage(it)
            }
            requireView().findViewById<ImageView>(R.id.cover_image)?.apply {
                ANUtils.setImageSize(
                    activityContext,
                    this,
                    ANUtils.getDimen(activityContext, R.dimen.padding_small)
                )
            }
        }

        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.title)?.let {
            it.text = rewardDetails?.name
        }

        // The container is cleared first so that binding again after refresh does not duplicate
        // tags. A null list hides the row; an empty list leaves it visible but empty.
        rewardDetails?.hashtags?.let { hashTagsList ->
            requireView().findViewById<LinearLayout>(R.id.hashTagsLayout).removeAllViews()
            requireView().findViewById<HorizontalScrollView>(R.id.hashTagsLayoutHorizontalScroll).visibility =
                View.VISIBLE
            for (i in hashTagsList.indices) {
                val inflater: LayoutInflater = (context as Activity).layoutInflater
                // A null parent means the inflated item takes no layout params from the container
                // until addView gives it defaults.
                val layout = inflater.inflate(R.layout.hash_tag_item, null)
                val hashTag = hashTagsList[i]
                hashTag.name?.let {
                    layout.findViewById<ANGothamBookTextView>(R.id.hashTagName).text = it
                }
                requireView().findViewById<LinearLayout>(R.id.hashTagsLayout).addView(layout)
            }
        } ?: run {
            requireView().findViewById<HorizontalScrollView>(R.id.hashTagsLayoutHorizontalScroll).visibility =
                View.GONE
        }

        requireView().findViewById<ANHelveticaNeueTextView>(R.id.description)?.let {
            it.text = rewardDetails?.description
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.location)?.let {
            it.text = rewardDetails?.areaDisplayName
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date)?.let {
            // Shows the weekday abbreviation, then day/month/year.
            it.text = rewardDetails?.startDate
                ?.toDate()
                ?.formatTo("EEE dd/MM/yyyy")
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.start_date_time)?.let {
            // Reparses the same start string to show only the time. Example: 14:30:00 becomes 2:30
            // PM.
            it.text = formatDateFromDateString(
                "yyyy-MM-dd HH:mm:ss",
                "h:mm a",
                rewardDetails?.startDate.toString()
            )
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.expiry_date)?.let {
            // Shows year, month abbreviation, day.
            it.text = rewardDetails?.endDate
                ?.toDate()
                ?.formatTo("yyyy MMM dd")
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)?.let {
            it.text = rewardDetails?.howToUse
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.terms_and_conditions)?.let {
            it.text = rewardDetails?.termsCondition
        }
        // One shared flag links the layout listener and the read-more listener, so each sees the
        // state the other last wrote.
        val hasMaxLineReached = Ref.BooleanRef()
        hasMaxLineReached.element = false
        // The layout listener type belongs to ANBaseTextView, so it is attached only when the view
        // is one.
        if (requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse) is ANBaseTextView) {
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
                ?.setOnLayoutListener(HowToUseLayoutListener(hasMaxLineReached))
        }
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)
            ?.setOnClickListener(ReadMoreClickListener(hasMaxLineReached))

        var ratingBar: AppCompatRatingBar? = null
        // The rating bar lives in the activity layout, not in this fragment's view.
        activityContext.findViewById<View>(R.id.rating)?.let {
            ratingBar = it as AppCompatRatingBar
        }
        // Requires a non-null rating.
        ratingBar?.rating = rewardDetails?.rating?.toFloat()!!
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.ratingText)?.let {
            it.text = rewardDetails?.totalRating.toString()
        }
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points)?.let {
            it.text = " ${rewardDetails?.requiredPoints} "
        }
        // A non-empty review list shows view-more only when totalRating is above 3; for example, 5
        // shows it and 3 hides it. An empty list hides the label, the list and view-more.
        if (!reviewListData?.isEmpty()!!) {
            reviewListData?.let {
                if (rewardDetails?.totalRating!! > 3) {
                    requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore)
                        ?.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore)
                        ?.visibility = View.GONE
                }
                setReviews(it)
            } ?: run {
                requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.review_label)
                    ?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.reviews)?.visibility = View.GONE
                requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore)
                    ?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.reviews)?.visibility = View.GONE
            }
        } else {
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.review_label)?.visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.reviews)?.visibility = View.GONE
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.viewMore)?.visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.reviews)?.visibility = View.GONE
        }

        // The whole page is revealed only after every field is bound.
        requireView().findViewById<RelativeLayout>(R.id.parent_layout)?.visibility = View.VISIBLE
    }

    /**
     * Used-reward state: hides the share and Get It Now rows and shows the rating row.
     */
    private fun rateNowView() {
        requireView().findViewById<LinearLayout>(R.id.rewards_share_layout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.getItNow_layout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.rateContainer)?.visibility = View.VISIBLE
    }

    /**
     * Shows the my-rewards button row in place of Get It Now. Each caller then sets send-as-gift
     * visibility itself.
     */
    private fun isFromMyRewardsPageLayoutUpdate() {
        requireView().findViewById<LinearLayout>(R.id.my_rewards_buttons_layout)?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.getItNow_layout)?.visibility = View.GONE
    }

    /**
     * Shows the reviews, disables nested scrolling on the list, and gives it a new vertical layout
     * manager and adapter on every call.
     */
    private fun setReviews(it: List<ANReview>) {
        requireView().findViewById<RecyclerView>(R.id.reviews)?.visibility = View.VISIBLE
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.review_label)?.visibility =
            View.VISIBLE
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.reviews)!!, false)
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.reviews)
            ?.let { recyclerView -> recyclerView.layoutManager = linearLayoutManager }
        requireView().findViewById<RecyclerView>(R.id.reviews)
            ?.let { recyclerView -> recyclerView.adapter = ANReviewAdapter(activityContext, it) }
    }

    /**
     * Adds the reviews screen over this one in the activity's container, with a back-stack entry,
     * so Back returns here with this fragment still in place.
     */
    private fun showViewMore() {
        val fragmentTransaction = activityContext!!.supportFragmentManager.beginTransaction()
        val fragment = ANRewardReviewsFragment()
        val bundle = Bundle()
        bundle.putString("REWARD_REVIEWS_LIST_ID", rewardId)
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "ANRewardReviewsFragment").addToBackStack("ANRewardReviewsFragment")
            .commit()
    }

    /**
     * The dialog is sized to the screen minus 20 by 80 pixels; for example, a 1080 by 1920 screen
     * gives 1060 by 1840. It cannot be cancelled, so only its two buttons close it. With enough
     * points, every "##" in the message (matched ignoring case) is replaced by the text shown in
     * the points view. Without enough points, the image, message and button labels change, and yes
     * only dismisses.
     */
    private fun showConfirmationDialog(isPointsEarned: Boolean) {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val display = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        display.defaultDisplay.getSize(point)
        val width = point.x - 20
        val height = point.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        if (isPointsEarned) {
            (dialog.findViewById<View>(R.id.message) as TextView).text =
                resources.getString(R.string.points_dialog_text)
                    .replace(
                        "##",
                        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.points).text.toString(),
                        true
                    )
        } else {
            dialog.findViewById<ImageView>(R.id.main_image)
                .setImageResource(R.drawable.no_points_dialog_warning)
            (dialog.findViewById<View>(R.id.message) as TextView).text =
                resources.getString(R.string.no_points)
            dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no).text =
                resources.getString(R.string.cancel)
            dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes).text =
                resources.getString(R.string.ok)
        }
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
            // The purchase is sent only from the enough-points variant.
            if (isPointsEarned) {
                purchaseRewards(rewardId)
            }
        }
        dialog.findViewById<View>(R.id.no).setOnClickListener {
            dialog.dismiss()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Sends a details-type request whose id is the value passed in; the confirmation dialog passes
     * rewardId.
     */
    private fun purchaseRewards(userId: String?) {
        val request = ANRewardsDetailsRequest()
        request.id = userId
        requestDidStart()
        ANRetrofitClient.create(activityContext).purchaseReward(request)
            .enqueue(object : Callback<ANRewardsPurchaseResponse> {
                override fun onResponse(
                    call: Call<ANRewardsPurchaseResponse>,
                    response: Response<ANRewardsPurchaseResponse>
                ) {
                    requestDidFinish()
                    val responseData = response.body() ?: return
                    when (responseData.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            responseData.data?.coupon
                            // Sets a global flag read elsewhere before showing the claimed dialog.
                            ANConstants.IS_REWARDS_PAGE_REFRESH = true
                            showRewardClaimedDialog()
                        }
                        ANApiConstants.SESSION_OUT_CODE -> {
                            (activityContext as ANBaseActivity).logout()
                        }
                        else -> {
                            showToast(responseData.message)
                        }
                    }
                }

                override fun onFailure(call: Call<ANRewardsPurchaseResponse>, t: Throwable) {
                    requestDidFinish()
                    showToast(t.localizedMessage)
                }
            })
    }

    /**
     * Sized the same way as the confirmation dialog. Vouchers and promo codes get their own
     * message; any other type keeps the layout's default text.
     */
    private fun showRewardClaimedDialog() {
        val dialog = Dialog(activityContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_ok)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val display = activityContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        display.defaultDisplay.getSize(point)
        val width = point.x - 20
        val height = point.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams

        val rewardTypeId = rewardDetails?.rewardTypeId
        if (rewardTypeId == 1) {
            (dialog.findViewById<View>(R.id.message) as TextView).text =
                getString(R.string.you_have_a_new_voucher)
        } else if (rewardTypeId == 2) {
            (dialog.findViewById<View>(R.id.message) as TextView).text =
                getString(R.string.you_have_a_new_promo_code)
        }

        dialog.findViewById<ImageView>(R.id.image)
            .setImageResource(R.drawable.ic_reward_claimed)

        // OK sets the global ticket flag, then leaves for the my-rewards screen.
        dialog.findViewById<View>(R.id.ok).setOnClickListener {
            dialog.dismiss()
            ANConstants.IS_TICKET_PURCHASED = true
            showMyRewards()
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Reuses the confirmation layout with the warning image and the not-available text. Both
     * buttons only dismiss it.
     */
    private fun showNotValidDialog() {
        val dialog = Dialog(activityContext!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reward_confirmation)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        val display = activityContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        display.defaultDisplay.getSize(point)
        val width = point.x - 20
        val height = point.y - 80
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = width
        layoutParams.height = height
        dialog.window?.attributes = layoutParams
        dialog.findViewById<ImageView>(R.id.main_image)
            .setImageResource(R.drawable.no_points_dialog_warning)
        (dialog.findViewById<View>(R.id.message) as TextView).text =
            resources.getString(R.string.rewards_not_available)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.no).text =
            resources.getString(R.string.cancel)
        dialog.findViewById<ANHelveticaNeueBoldTextView>(R.id.yes).text =
            resources.getString(R.string.ok)
        dialog.findViewById<View>(R.id.yes).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.no).setOnClickListener {
            dialog.dismiss()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Opens my rewards and finishes the host activity, so Back does not return to this page.
     */
    private fun showMyRewards() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 25)
        startActivityWithAnim(intent, true)
        activityContext.finish()
    }

    /**
     * Adds the ticket details screen over this one with a back-stack entry, passing the whole
     * details payload and the reward id.
     */
    private fun showTicketDetailsPage() {
        val fragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        val fragment =
            ANRewardTicketDetailsFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardsDetailsDataList)
        bundle.putString(ANConstants.REWARD_ID, rewardId)
        fragment.arguments = bundle
        fragmentTransaction.add(
            R.id.container,
            fragment,
            "ANRewardTicketDetailsFragment"
        )
            .addToBackStack("ANRewardTicketDetailsFragment").commit()
    }

    /**
     * Switches the page to the used-reward state. The flags change as well, so a later rebind
     * after refresh keeps the rate layout for every reward type.
     */
    fun setRateView() {
        isFromMyRewardsUsed = true
        isFromMyRewardsValid = false
        requireView().findViewById<LinearLayout>(R.id.my_rewards_buttons_layout)?.visibility =
            View.GONE
        rateNowView()
    }

    /**
     * Runs on every layout of the how-to-use text until the flag is set. When the line count
     * exceeds the max lines, read-more is shown and the flag set; otherwise read-more is hidden.
     * Example: with a limit of 4, seven lines show read-more and stop later checks.
     */
    internal inner class HowToUseLayoutListener(private val hasMaxLineReached: Ref.BooleanRef) :
        ANBaseTextView.OnLayoutListener {
        override fun onLayout(textView: ANBaseTextView?) {
            if (hasMaxLineReached.element) {
                return
            }
            if (requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
                    .getMaxLines() < requireView().findViewById<ANHelveticaNeueTextView>(
                    R.id.howToUse
                ).getLineCount()
            ) {
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)?.visibility =
                    View.VISIBLE
                hasMaxLineReached.element = true
            } else {
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)?.visibility =
                    View.GONE
                hasMaxLineReached.element = false
            }
        }
    }

    /**
     * Switches the how-to-use text between unlimited lines and the max_line_count resource, and
     * switches the link label between show-less and read-more.
     */
    internal inner class ReadMoreClickListener(private val hasMaxLineReached: Ref.BooleanRef) :
        View.OnClickListener {
        @SuppressLint("SetTextI18n")
        override fun onClick(v: View?) {
            if (requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)
                    .getMaxLines() != Integer.MAX_VALUE
            ) {
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)?.setMaxLines(
                    Integer.MAX_VALUE
                )
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)?.text =
                    getString(R.string.show_less)
                // The flag stays set while the text is expanded. Otherwise the next layout, with
                // fewer lines than MAX_VALUE, would hide the show-less link.
                hasMaxLineReached.element = true
            } else {
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.howToUse)?.setMaxLines(
                    getResources().getInteger(R.integer.max_line_count)
                )
                requireView().findViewById<ANHelveticaNeueTextView>(R.id.readMore)?.text =
                    getString(R.string.read_more)
                // Clearing the flag lets the next layout re-check the line count and show
                // read-more again.
                hasMaxLineReached.element = false
            }
        }
    }

    /**
     * Hides the activity's header and dotted menu and shows its reward details header. All three
     * views must exist in the host layout.
     */
    fun setHeader() {
        activityContext.findViewById<View>(R.id.header_container).visibility = View.GONE
        activityContext.findViewById<View>(R.id.doted_menu).visibility = View.GONE
        activityContext.findViewById<View>(R.id.rewards_details_layout).visibility = View.VISIBLE
    }
}
