/*
 * Shows one reward's rating screen. If the user already has a review, it is shown read-only;
 * otherwise the user can submit a rating and a comment. The user can also share the reward's link
 * to Facebook or Twitter to earn points. onCreate fills the fields from the fragment arguments,
 * and onViewCreated then binds the views, prepares both sharing SDKs and wires the clicks. A
 * Facebook share reports back through facebookShareCallback. A tweet reports back as a broadcast,
 * after which the tweet is loaded and its links are matched against share_link. Both paths end in
 * rewardShared, whose confirmation blocks a repeat share. SDK login and dialog results reach this
 * class only through setActivityResult.
 */
package com.galronix.anaalaan.fragment.rewards

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.rewards.ANReviewRewardRequest
import com.galronix.anaalaan.api.request.rewards.ANRewardShareRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardShareResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.com.facebook.android.Facebook
import com.galronix.anaalaan.com.facebook.android.SessionStore
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.TwitterShareBroadcast
import com.galronix.anaalaan.utils.getValueFromView
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueLTEditText
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.github.siyamed.shapeimageview.mask.PorterShapeImageView
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetcomposer.ComposerActivity
import com.twitter.sdk.android.tweetui.TweetUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.Proxy
import java.net.URL
import java.util.ArrayList
import java.util.regex.Pattern
import kotlinx.coroutines.async
import retrofit2.Call
import retrofit2.Response

class ANRewardRateFragment : ANBaseFragment(), View.OnClickListener {

    /**
     * When non-null, initViews shows this review read-only and hides the input and the rate
     * button.
     */
    var myReview: ANReview? = null
    var reviewListData: ArrayList<ANReview>? = null
    /**
     * Point values shown beside the review, Facebook and Twitter options; initViews reads them
     * only when this is non-null.
     */
    var reviewPointsData: ANRewardsDetailsResponse.Points? = null
    var rewardData: ANRewardsData? = null
    /**
     * Filled by initFacebook from the app id, then restored from SessionStore.
     */
    private var mFacebook: Facebook? = null
    private var isUsedRating: Boolean = false
    private var fbCallbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Set to true only when the server confirms a Facebook share; onClick then ignores further
     * taps on that button. It starts as false and no shown code sets it to null, so the !! in
     * onClick holds.
     */
    var isFacebookClicked: Boolean? = false
    /**
     * The Twitter counterpart of isFacebookClicked, set only by a confirmed rewardShared call with
     * provider "twitter".
     */
    var isTwitterClicked: Boolean? = false
    /**
     * Stays null until authenticateUser runs. setActivityResult forwards every request code except
     * 2 here, and the safe call drops them while this is null.
     */
    private var twitterAuthClient: TwitterAuthClient? = null

    /**
     * Registered by facebookShare. Only success acts, by reporting the share for the current
     * reward id. Cancel and error change no state, so the button stays usable for another try.
     */
    private var facebookShareCallback = object : FacebookCallback<Sharer.Result> {

        override fun onSuccess(result: Sharer.Result?) {
            rewardData?.let { rewardData ->
                rewardData.id?.let { id -> rewardShared(id, "facebook") }
            }
        }

        override fun onCancel() {
        }

        override fun onError(error: FacebookException?) {
        }

    }

    /**
     * Registered in initTwitter for the three composer actions and unregistered in onDestroy. Only
     * UPLOAD_SUCCESS leads on to a reward; the other actions are only logged.
     */
    private val twitterShareReceiver: TwitterShareBroadcast = object : TwitterShareBroadcast() {
        override fun onReceive(context: Context?, intent: Intent?) {

            intent?.let { inte ->
                inte.action?.let { action ->
                    when (action) {

                        "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" -> {
                            // A missing extras bundle skips the success path. A missing id key
                            // reads as 0 through getLong's default and is passed on as it is.
                            inte.extras?.let { extras ->
                                getTweet(extras.getLong("EXTRA_TWEET_ID"))
                            }
                        }

                        "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" -> {
                            Log.e("ShareTest", "Twitter UPLOAD_FAILURE")
                        }

                        "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" -> {
                            Log.e("ShareTest", "Twitter TWEET_COMPOSE_CANCEL")
                        }

                        else -> Log.e("ShareTest", "Twitter else")
                    }

                } ?: Log.e("ShareTest", "Twitter else")
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rate_reward, container, false)
    }

    /**
     * Each argument is optional, and an absent key leaves its field null. The casts assume the
     * caller stored the matching type and throw ClassCastException if it did not. isUsedRating
     * becomes false when its key is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            args.getSerializable(ANConstants.REWARD_DETAILS_DATA)?.let {
                rewardData = it as ANRewardsData
            }
        }
        arguments?.let { args ->
            args.getSerializable(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA)?.let {
                reviewListData = it as ArrayList<ANReview>
            }
        }
        arguments?.let { args ->
            args.getSerializable(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA)?.let {
                myReview = it as ANReview
            }
        }
        arguments?.let { args ->
            args.getSerializable(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA)?.let {
                reviewPointsData = it as ANRewardsDetailsResponse.Points
            }
        }
        arguments?.let {
            isUsedRating = it.getBoolean(ANConstants.IS_USED_RATING)
        }
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs first so the share dialog and receiver exist before any click can reach
        // them. Click listeners are attached last, after the views are bound.
        initView()
        initViews()
        setOnClickListener()

    }

    private fun initView() {
        // This global flag is set as soon as the screen is set up, whether or not a rating is ever
        // submitted.
        ANConstants.IS_CLAIM_RATE_UPDATED = true
        initFacebook()
        initTwitter()
    }

    fun initViews() {

        // This rating bar is looked up through the activity's view tree. The branches below look
        // up the same id through this fragment's own view.
        val rewardRating = activityContext.findViewById<AppCompatRatingBar>(R.id.reward_rating)
        ANUtils.setImageSize(
                activityContext,
                requireView().findViewById(R.id.cover_image),
                ANUtils.getDimen(activityContext, R.dimen.padding_small)
        )

        rewardData?.let { rewardData ->
            val coverImage: PorterShapeImageView? =
                    requireView().findViewById<PorterShapeImageView>(R.id.cover_image)
            coverImage?.run {
                loadImage(rewardData.coverImage)
            }
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.info_text_title).text =
                    rewardData.name

        }
        // The "#" in the plus_points string is replaced with each point count. For example, a
        // reviewPoints of "10" yields that text with 10 in place of "#". The !! on each value
        // throws if the server left it null.
        reviewPointsData?.let { reviewPointsData ->
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.review_point)?.let {
                it.text = getString(R.string.plus_points).replace("#", reviewPointsData.reviewPoints!!, true)
            }
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.facebook_point)?.let {
                it.text = getString(R.string.plus_points).replace("#", reviewPointsData.fbSharePoints!!, true)
            }
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.tiwter_point)?.let {
                it.text = getString(R.string.plus_points).replace("#", reviewPointsData.twitteSharePoints!!, true)
            }
        }

        // With an existing review, the bar shows the stored rating and the comment appears as
        // plain text. A touch listener that returns true consumes every touch, so the rating
        // cannot be changed. The !! throws when the stored rating is null.
        myReview?.let { myReviewData ->
            rewardRating.rating = myReviewData.rating?.toFloat()!!
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.comments).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.add_comment_layout).visibility = View.GONE
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.comments).text = myReviewData.comment
            requireView().findViewById<LinearLayout>(R.id.rate_button_container).visibility = View.GONE
            requireView().findViewById<AppCompatRatingBar>(R.id.reward_rating).setOnTouchListener(
                    object : View.OnTouchListener {
                        override fun onTouch(
                                v: View?,
                                event: MotionEvent?
                        ): Boolean {
                            return true
                        }
                    })
        } ?: run {
            // Without a review, the rate button starts disabled on a light background. The first
            // touch on the bar enables it and switches it to the theme background. The listener
            // returns false so the bar still handles the touch and updates the rating.
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate)
                    .setBackgroundResource(R.drawable.button_light_corner)
            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate).isEnabled = false
            requireView().findViewById<ANHelveticaNeueTextView>(R.id.comments).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.add_comment_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.rate_button_container).visibility =
                    View.VISIBLE
            requireView().findViewById<AppCompatRatingBar>(R.id.reward_rating).setOnTouchListener(
                    object : View.OnTouchListener {
                        override fun onTouch(
                                v: View?,
                                event: MotionEvent?
                        ): Boolean {
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate)
                                    .setBackgroundResource(R.drawable.button_solid_theme)
                            requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate).isEnabled =
                                    true
                            return false
                        }
                    })
        }

    }

    private fun initFacebook() {
        // The share dialog is bound to the activity. Its results come back through
        // setActivityResult, not to this fragment directly.
        mFacebook = Facebook(getString(R.string.facebook_app_id))
        SessionStore.restore(mFacebook!!, activityContext)
        shareDialog = ShareDialog(activityContext)

    }

    private fun initTwitter() {
        val filter = IntentFilter().apply {
            addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
            addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE")
            addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL")
        }
        // RECEIVER_NOT_EXPORTED lets only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(
                activityContext,
                twitterShareReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The catch covers the case where the fragment is destroyed before onViewCreated ran
        // initTwitter.
        try {
            activityContext.unregisterReceiver(twitterShareReceiver)
        } catch (e: IllegalArgumentException) {
            // receiver was never registered
        }
    }

    private fun setOnClickListener() {
        // Every id registered here is dispatched in onClick. The safe calls skip any view missing
        // from the layout.
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.rate)?.setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueBoldTextView>(R.id.skip)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.shareFacebook)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.shareTwitter)?.setOnClickListener(this)
        requireView().findViewById<ANHelveticaNeueTextView>(R.id.viewAllRewards)?.setOnClickListener(this)
    }

    override fun onClick(
            v: View?
    ) {

        when (v?.id) {

            R.id.viewAllRewards -> viewAllRating()

            R.id.shareFacebook -> {
                // After a confirmed share, further taps on that button do nothing.
                if (!isFacebookClicked!!)
                    facebookShare()
            }

            R.id.shareTwitter -> {
                if (!isTwitterClicked!!)
                    twitterShare()
            }

            R.id.skip -> activity?.onBackPressed()

            R.id.rate -> {

                requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.review_text)?.run {
                    // Only an empty comment (read as null) is rejected. Whitespace is accepted.
                    if (this.getValueFromView() == null) {
                        showToast(getString(R.string.enter_review))
                        return
                    }
                }

                // The request carries the reward id, the bar's float rating as a string (for
                // example 3.5 becomes "3.5") and the comment that was just checked.
                val rewardsDetailsRequest = ANReviewRewardRequest()
                rewardsDetailsRequest.reward_id = rewardData?.id
                rewardsDetailsRequest.rating =
                        requireView().findViewById<AppCompatRatingBar>(R.id.reward_rating)?.rating?.toString()
                rewardsDetailsRequest.comment =
                        requireView().findViewById<ANHelveticaNeueLTEditText>(R.id.review_text)?.getValueFromView()

                // On success, postReView closes this screen. Any other outcome leaves the input in
                // place for another try.
                postReView(rewardsDetailsRequest)
            }
        }

    }

    /**
     * Adds the reviews fragment on top of this one instead of replacing it, and records a
     * back-stack entry so Back returns here. The reward id is passed both as a plain string and
     * inside the serialized reward.
     */
    private fun viewAllRating() {
        val transaction: FragmentTransaction = activityContext.supportFragmentManager.beginTransaction()
        val fragment: Fragment = ANRewardReviewsFragment()
        val bundle = Bundle()
        bundle.putString("REWARD_REVIEWS_LIST_ID", rewardData?.id)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        bundle.putBoolean(ANConstants.IS_USED_RATING, isUsedRating)
        fragment.arguments = bundle
        transaction.add(R.id.container, fragment, "ANRewardReviewsFragment")
                .addToBackStack("ANRewardReviewsFragment").commit()
    }

    private fun twitterShare() {
        // Sharing starts only when share_link is present. shareUsingNativeComposer reads the link
        // again itself.
        rewardData?.share_link?.let { shareLink ->
            shareUsingTwitterNativeComposer()
        }
    }


    private fun shareUsingTwitterNativeComposer() {
        val twitterCore = TwitterCore.getInstance()
        val twitterSessionManager = twitterCore.sessionManager
        val twitterSession = twitterSessionManager.activeSession
        // An existing Twitter session goes straight to the composer. Without one, the user logs in
        // first and the composer opens from the login callback.
        if (twitterSession != null) {
            shareUsingNativeComposer(twitterSession)
        } else {
            authenticateUser()
        }
    }

    private fun shareUsingNativeComposer(session: TwitterSession) {
        // The composer is prefilled with share_link as its text. Its outcome comes back as a
        // broadcast to twitterShareReceiver, not as a return value.
        startActivity(
                ComposerActivity.Builder(activityContext)
                        .session(session).text(rewardData!!.share_link).createIntent()
        )
    }

    private fun authenticateUser() {
        twitterAuthClient = TwitterAuthClient()
        // The login result arrives by onActivityResult, which setActivityResult forwards to this
        // client. A failed login changes nothing and leaves the share button usable.
        twitterAuthClient?.authorize(activityContext,
                object : Callback<TwitterSession>() {
                    override fun success(twitterSessionResult: Result<TwitterSession>) {
                        shareUsingNativeComposer(twitterSessionResult.data)
                    }

                    override fun failure(e: TwitterException) {

                    }
                })
    }

    private fun facebookShare() {
        // A new CallbackManager is created on each tap, so setActivityResult always feeds the
        // manager from the latest attempt. If the dialog cannot show link content, nothing
        // happens.
        fbCallbackManager = CallbackManager.Factory.create()
        shareDialog?.registerCallback(fbCallbackManager, facebookShareCallback, 2)

        if (ShareDialog.canShow(ShareLinkContent::class.java)) {

            val linkContent = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(rewardData?.share_link)).build()

            shareDialog?.show(linkContent)
        }
    }

    fun setActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2 is the request code the share dialog callback is registered with
        when (requestCode) {
            2 -> fbCallbackManager?.onActivityResult(requestCode, resultCode, data)
            else -> twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getTweet(tweetID: Long) {
        // The loading state started here is ended by the failure callback, by the invalid-link
        // branch in postTwitterData, or by rewardShared's own callbacks.
        requestDidStart()
        TweetUtils.loadTweet(tweetID, object : Callback<Tweet>() {
            override fun success(result: Result<Tweet>?) {
                rewardData?.run {
                    if (id != null && result != null && result.data != null) {
                        result.data.text?.let { text ->
                            // link expansion does network I/O, so run it off the main thread
                            async {
                                postTwitterData(text)
                            }
                        }
                    }
                }
            }

            override fun failure(exception: TwitterException) {
                requestDidFinish()
            }
        })
    }

    fun postTwitterData(data: String) {

        // Every URL in the tweet text is expanded, and only links whose expanded form equals
        // share_link count. For example, if the composer turned share_link into a shortened link
        // that redirects to it, expandUrl returns share_link and the list has one match. A link
        // with no redirect is returned unchanged, so a share_link posted as it is also matches.
        val links = pullLinks(data)
        val filteredLinks = links.filter { rewardData!!.share_link == it["expandedUrl"] }
        Log.e("LinkCheck", "Short Links: $filteredLinks")

        if (filteredLinks.isEmpty().not()) {
            val postText = data.replace(filteredLinks[0]["originalUrl"]!!, "")
            postText.trim()

            // Only a matching link reports the share. The server then decides whether
            // isTwitterClicked becomes true.
            rewardShared(rewardData?.id!!, "twitter")
        } else {
            // This method runs from the coroutine started in getTweet, so the toast and the end of
            // the loading state are posted to the UI thread.
            activityContext.runOnUiThread {
                showToast("You shared an invalid link")
                requestDidFinish()
            }
        }
    }

    /**
     * Reports a share for the given reward and platform, which is "facebook" or "twitter" as
     * passed by the callers. A success status sets the matching click flag only when the server
     * says isShared is true, and the !! throws if data or isShared is null. A session-out status
     * logs the user out, and any other status shows the server message. A null body only ends the
     * loading state.
     */
    private fun rewardShared(
            rewardId: String,
            provider: String
    ) {

        val rewardShareRequest: ANRewardShareRequest = ANRewardShareRequest()
        rewardShareRequest.rewardId = rewardId
        rewardShareRequest.platform = provider

        requestDidStart()
        ANRetrofitClient.create(activityContext).rewardShare(rewardShareRequest)
                .enqueue(object : retrofit2.Callback<ANRewardShareResponse> {
                    override fun onResponse(
                            call: Call<ANRewardShareResponse>,
                            response: Response<ANRewardShareResponse>
                    ) {
                        requestDidFinish()
                        response.body()?.run {
                            if (ANApiConstants.SUCCESS_CODE == statusCode) {
                                data?.isShared!!.run {
                                    if (this && provider == "facebook") {
                                        isFacebookClicked = true
                                    } else if (this && provider == "twitter") {
                                        isTwitterClicked = true
                                    }
                                }

                            } else if (ANApiConstants.SESSION_OUT_CODE == statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(message)
                            }
                        }
                    }

                    override fun onFailure(
                            call: Call<ANRewardShareResponse>,
                            t: Throwable
                    ) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }
                })
    }

    /**
     * Submits the review. On success it raises two global flags for other screens to read and then
     * leaves this screen. Session-out and error handling mirror rewardShared.
     */
    private fun postReView(rewardsDetailsRequest: ANReviewRewardRequest) {
        requestDidStart()
        ANRetrofitClient.create(activityContext).posRewardReview(rewardsDetailsRequest)
                .enqueue(object : retrofit2.Callback<ANBaseResponse> {
                    override fun onResponse(
                            call: Call<ANBaseResponse>,
                            response: Response<ANBaseResponse>
                    ) {
                        requestDidFinish()
                        response.body()?.run {
                            if (ANApiConstants.SUCCESS_CODE == statusCode) {
                                ANConstants.REFRESH_MY_REWARD_VALID = true
                                ANConstants.REWARD_RATE_UPDATED = true
                                activityContext.onBackPressed()
                            } else if (ANApiConstants.SESSION_OUT_CODE == statusCode) {
                                (activityContext as ANBaseActivity).logout()
                            } else {
                                showToast(message)
                            }
                        }
                    }

                    override fun onFailure(
                            call: Call<ANBaseResponse>,
                            t: Throwable
                    ) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }
                })
    }

    private fun pullLinks(text: String): ArrayList<Map<String, String>> {
        Log.e("LinkCheck", "text: $text")
        val links = ArrayList<Map<String, String>>()
        val regex = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?"
        val p = Pattern.compile(regex)

        val m = p.matcher(text)
        while (m.find()) {
            var urlStr = m.group()
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length - 1)
            }
            Log.e("LinkCheck", "Short Links: $urlStr")
            val expandedUrl = expandUrl(urlStr)
            val map = mapOf("originalUrl" to urlStr, "expandedUrl" to expandedUrl)
            links.add(map)

        }

        return links
    }

    /**
     * Makes a single request with redirects turned off and Proxy.NO_PROXY, and returns the
     * Location header of the response. Reading the header opens the connection, so this must not
     * run on the main thread, where Android rejects network calls. If there is no redirect, or any
     * exception occurs, the input URL is returned unchanged.
     */
    fun expandUrl(shortenedUrl: String): String {

        var expandedURL: String? = null
        try {

            val url = URL(shortenedUrl)
            // open connection
            val urlConnection = url.openConnection(
                    Proxy.NO_PROXY
            ) as HttpURLConnection

            // stop automatic redirection
            urlConnection.instanceFollowRedirects = false

            // get redirected url from "location" header field
            expandedURL = urlConnection.getHeaderField("Location")

            // disconnect the connection
            urlConnection.disconnect()


        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // return the expanded url
        return if (expandedURL == null) shortenedUrl else expandedURL
    }

}
