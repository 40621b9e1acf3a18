/*
 * Shows a list of posts passed in through fragment arguments and lets the user like, comment on,
 * open or share each one to Facebook or Twitter. onViewCreated reads the arguments, sets up the
 * RecyclerView and both share clients, then builds the adapter with this fragment as its click
 * listener. Share and comment taps store the tapped post in postData and its row in postPosition.
 * Later callbacks read those two fields: the Facebook share result, the Twitter upload broadcast
 * and the comment broadcasts. A confirmed share is reported to the server, after which the stored
 * post's counters are bumped and only that row is rebound.
 */
package com.galronix.anaalaan.fragment.filter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANMyPostsAdapter
import com.galronix.anaalaan.adapter.OnClickItem
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANPostRequest
import com.galronix.anaalaan.api.request.register.ANPostShareRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.posts.ANLikeResponse
import com.galronix.anaalaan.api.response.posts.ANPostItemResponse
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.com.facebook.android.Facebook
import com.galronix.anaalaan.com.facebook.android.SessionStore
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.ANVerticalSpaceItemDecoration
import com.galronix.anaalaan.utils.TwitterShareBroadcast
import com.galronix.anaalaan.utils.startActivityWithAnim
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetcomposer.ComposerActivity
import com.twitter.sdk.android.tweetui.TweetUtils

import kotlinx.coroutines.async

import retrofit2.Call
import retrofit2.Response

/**
 * Row actions from the adapter arrive through the OnClickItem overrides below. Activity results
 * reach the Facebook and Twitter clients only through setActivityResult, which the host activity
 * has to call.
 */
open class ANPostFilterDetailsFragment : ANBaseFragment(), OnClickItem {

    /**
     * The post most recently tapped for sharing, commenting or opening. Share callbacks, the
     * Twitter receiver and the comment receiver all read this field rather than a value captured
     * at tap time.
     */
    var postData: ANPostData? = null

    /**
     * Adapter index of postData, used only to notifyItemChanged that single row after a share
     * count or comment count changes.
     */
    private var postPosition: Int = 0
    /**
     * Filled as " #a #b" from the post's hashtags just before a share; an empty string selects the
     * plain link share with no hashtag.
     */
    private var hashTagNames: String? = ""

    /* adapter initializing for my post*/
    private var postDataList: ArrayList<ANPostData>? = null
    private var hashTagData: ArrayList<HashTags>? = null
    /**
     * Selected hashtag ids from the arguments, handed to the adapter through setHashTagList.
     */
    private var hashTagIdData: ArrayList<String>? = null
    /**
     * Stays null when the post list is empty, which is why every later use goes through a safe
     * call.
     */
    internal var postsAdapter: ANMyPostsAdapter? = null

    private var linearLayoutManager: LinearLayoutManager? = null

    /* FACEBOOK */
    private var fbCallbackManager: CallbackManager? = null
    /**
     * Restored from SessionStore in initFacebook.
     */
    private var mFacebook: Facebook? = null
    /**
     * Created in initFacebook and reused for every Facebook share; shareFacebook registers a fresh
     * callback manager on it each time.
     */
    private var shareDialog: ShareDialog? = null

    /* Twitter */
    private var twitterAuthClient: TwitterAuthClient? = null
    /**
     * Receives the Twitter composer's result broadcasts; registered in initTwitter and removed in
     * onDestroy. Only a successful upload does anything.
     */
    private val twitterShareReceiver = object : TwitterShareBroadcast() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || null == intent.action) return
            when (intent.action) {
                "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" -> {
                    intent.extras?.let {
                        // Bundle.getLong returns 0 when the extra is absent, and that id is still
                        // passed on to getTweet.
                        val tweetId = it.getLong("EXTRA_TWEET_ID")
                        getTweet(tweetId)
                    }
                }
                "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE" -> {
                }
                "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL" -> {
                }
            }
        }
    }

    /* BroadCast receivers */
    private val broadCastReceiver = object : BroadcastReceiver() {
        // Both comment actions are handled the same way: when the broadcast post id matches the
        // current postData, that post is refetched so its comment count can be copied back.
        // Broadcasts for other posts are ignored.
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when (intent?.action) {
                ANConstants.BROADCAST_ADD_COMMENT -> {
                    val postId = intent.getStringExtra(ANConstants.POST_ID)
                    // Kotlin's String?.equals with ignoreCase tolerates a null receiver and
                    // compares the ids without regard to case.
                    if (postId.equals(postData?.postId, true))
                        setPostDataApiCall(postId)
                }

                ANConstants.BROADCAST_REMOVE_COMMENT -> {
                    val postId = intent.getStringExtra(ANConstants.POST_ID)
                    if (postId.equals(postData?.postId, true))
                        setPostDataApiCall(postId)
                }
            }
        }
    }

    /**
     * The comment receiver is registered here, before any view exists, so it listens for the
     * fragment's whole lifetime; onDestroy unregisters it for both actions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK is initialised before initFacebook creates a ShareDialog and before
        // shareFacebook creates a CallbackManager.
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(activityContext)

        //register broadcast for new comment added
        LocalBroadcastManager.getInstance(activityContext)
                .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_ADD_COMMENT))

        //register broadcast for comment removed
        LocalBroadcastManager.getInstance(activityContext)
                .registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_REMOVE_COMMENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_filter_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, because initView decides between the list and the no-data
        // layout from postDataList.
        getIntentData()
        initView()
    }

    /**
     * The layout manager is set before the adapter is attached. A missing post-list argument goes
     * straight to the no-data layout.
     */
    private fun initView() {
        setUpPostData()
        initFacebook()
        initTwitter()
        if (postDataList != null) {
            setPostData(postDataList!!)
        } else {
            noDataList()
        }
    }

    private fun noDataList() {
        // Uses view!!, so it is only safe once onCreateView has returned; both callers run from
        // onViewCreated.
        view!!.findViewById<LinearLayout>(R.id.no_data_layout)?.visibility = View.VISIBLE
    }

    /**
     * Vertical list with a margin_normal gap between items. Each call adds another decoration, so
     * this must run once per view.
     */
    private fun setUpPostData() {
        linearLayoutManager = LinearLayoutManager(activityContext)
        linearLayoutManager!!.orientation = LinearLayoutManager.VERTICAL
        view!!.findViewById<RecyclerView>(R.id.postsList).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.postsList).addItemDecoration(ANVerticalSpaceItemDecoration(
                ANUtils.getDimen(activityContext, R.dimen.margin_normal)))
    }

    private fun initFacebook() {
        mFacebook = Facebook(getString(R.string.facebook_app_id))
        SessionStore.restore(mFacebook, activityContext)
        shareDialog = ShareDialog(activityContext)
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The three actions match the
     * cases handled in twitterShareReceiver.
     */
    private fun initTwitter() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS")
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE")
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL")
        ContextCompat.registerReceiver(activityContext, twitterShareReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * The advertisement list is passed empty, so the adapter receives only posts. An empty post
     * list shows the no-data layout instead.
     */
    private fun setPostData(postDataList: ArrayList<ANPostData>) {
        if (postDataList.isNotEmpty()) {
            postsAdapter = ANMyPostsAdapter(activityContext,
                    arrayListOf<ANPostResponse.AdvertisementData>(),
                    postDataList)
            postsAdapter?.setHashTagList(this.hashTagIdData)
            view!!.findViewById<RecyclerView>(R.id.postsList)?.adapter = postsAdapter
            /* item clicked */
            postsAdapter!!.setOnClickItem(this)
        } else {
            noDataList()
        }
    }

    /**
     * Loads the posted tweet so its final text can be checked against the post's share link. After
     * requestDidStart, requestDidFinish comes from the failure callback, the invalid-link branch
     * of postTwitterData, or postShared's callbacks.
     */
    private fun getTweet(tweetId: Long) {
        requestDidStart()
        TweetUtils.loadTweet(tweetId, object : Callback<Tweet>() {
            override fun success(result: Result<Tweet>?) {
                // Continues only when there is a current post with an id and the loaded tweet has
                // text.
                if (postData != null && postData!!.postId != null && result != null && result.data != null && result.data.text != null)
                    result.data.text?.let {
                        // the share is reported off the main thread
                        async {
                            postTwitterData(it)
                        }
                    }
            }

            override fun failure(exception: TwitterException?) {
                requestDidFinish()
            }

        })
    }

    fun postTwitterData(content: String) {
        val links = ANUtils.pullLinks(content)
        val filterLinks = mutableListOf<Map<String, String>>()
        links.forEach { map ->
            if (postData!!.share_link == map["expandedUrl"]) {
                filterLinks.add(map)
            }
        }

        if (filterLinks.isNotEmpty()) {
            // getValue throws if the matched map has no originalUrl entry. The replace is
            // case-sensitive and removes every occurrence.
            val desc = content.replace(filterLinks[0].getValue("originalUrl"), "", false)
                    .trim()
            postShared(postData?.postId!!, desc, "twitter")
        } else {
            // Toast and loading state are posted to the UI thread because this method can run from
            // the async block in getTweet.
            activityContext.runOnUiThread {
                showToast(getString(R.string.you_shared_an_invalid_link))
                requestDidFinish()
            }
        }
    }

    /**
     * Reports a finished share with platform "facebook" or "twitter"; on success the same string
     * tells refreshAdapter which counter to bump. A session-out status logs out through the host
     * activity, which is cast to ANBaseActivity.
     */
    private fun postShared(postId: String, content: String, platform: String) {
        val postShareRequest = ANPostShareRequest()
        postShareRequest.setPostId(postId)
        postShareRequest.setPlatform(platform)
        postShareRequest.setContent(content)
        requestDidStart()
        ANRetrofitClient.create(activityContext).postShare(postShareRequest)
                .enqueue(object : retrofit2.Callback<ANBaseResponse> {
                    override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                        requestDidFinish()
                        // The body is null for non-2xx responses, and then nothing is shown beyond
                        // ending the loading state.
                        val responseData = response.body()
                        responseData?.let {
                            when (it.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {
                                    showToast(it.message)
                                    refreshAdapter(platform)
                                }
                                ANApiConstants.SESSION_OUT_CODE -> {
                                    (activityContext as ANBaseActivity).logout()
                                }
                                else -> showToast(it.message)
                            }
                        }
                    }
                })
    }

    /**
     * Updates the stored post locally instead of refetching it. For example, facebookShareCount 4
     * becomes 5 with is_fb_shared set to true, and only the row at postPosition is rebound. A null
     * count throws at the !!, and any other platform string changes nothing.
     */
    private fun refreshAdapter(platform: String) {
        when (platform) {
            "facebook" -> {
                postData?.is_fb_shared = true
                postData?.facebookShareCount = postData?.facebookShareCount!! + 1
                postsAdapter?.notifyItemChanged(postPosition)
            }
            "twitter" -> {
                postData?.is_twitter_shared = true
                postData?.twitterShareCount = postData?.twitterShareCount!! + 1
                postsAdapter?.notifyItemChanged(postPosition)
            }
        }
    }

    /**
     * Removes the Twitter receiver registered on the activity in initTwitter and the local comment
     * receiver registered in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        activityContext.unregisterReceiver(twitterShareReceiver)
        //unregister comment broadcasts
        LocalBroadcastManager.getInstance(activityContext)
                .unregisterReceiver(broadCastReceiver)
    }

    /**
     * Fetches one post after a comment broadcast and copies only is_commented and comment_count
     * into the current postData. Every other field keeps what the list already shows.
     */
    private fun setPostDataApiCall(postId: String?) {

        val postRequest = ANPostRequest()
        postRequest.setPostId(postId)

        requestDidStart()
        ANRetrofitClient.create(activityContext).singlePostItem(postRequest)
                .enqueue(object : retrofit2.Callback<ANPostItemResponse> {
                    override fun onFailure(call: Call<ANPostItemResponse>, t: Throwable) {
                        requestDidFinish()
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(
                            call: Call<ANPostItemResponse>,
                            response: Response<ANPostItemResponse>
                    ) {
                        requestDidFinish()

                        response.body()?.let {
                            when (it.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {
                                    // This local shadows the field of the same name, so the field
                                    // is reached through the qualified
                                    // this@ANPostFilterDetailsFragment.
                                    val postData = it.data?.postData
                                    /* update the comment count */
                                    this@ANPostFilterDetailsFragment.postData?.is_commented = postData!!.is_commented
                                    this@ANPostFilterDetailsFragment.postData?.comment_count = postData!!.comment_count
                                    postsAdapter?.notifyItemChanged(postPosition)
                                }
                                ANApiConstants.SESSION_OUT_CODE -> {
                                    (activityContext as ANBaseActivity).logout()
                                }
                                else -> showToast(it.message)
                            }
                        }
                    }
                })
    }

    /* item clicked */
    override fun postLike(view: View, data: ANPostData) {
        // No loading state is shown for a like. A success status leaves local data as it is; other
        // statuses show a toast, and session-out logs out.
        val postRequest = ANPostRequest()
        postRequest.setPostId(data.postId)
        ANRetrofitClient.create(activityContext).postLike(postRequest)
                .enqueue(object : retrofit2.Callback<ANLikeResponse> {
                    override fun onFailure(call: Call<ANLikeResponse>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(
                            call: Call<ANLikeResponse>,
                            response: Response<ANLikeResponse>
                    ) {
                        response.body()?.let {
                            when (it.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {

                                }
                                ANApiConstants.SESSION_OUT_CODE -> {
                                    (activityContext as ANBaseActivity).logout()
                                }
                                else -> showToast(it.message)
                            }
                        }
                    }
                })
    }

    /**
     * A post without share_link is ignored. Post and position are stored first because the share
     * result arrives later through twitterShareReceiver.
     */
    override fun shareTwitter(postData: ANPostData, postPosition: Int) {
        this.postData = postData
        this.postPosition = postPosition
        if (this.postData?.share_link != null) {
            shareUsingTwitterNativeComposer(postData)
        }
    }

    private fun shareUsingTwitterNativeComposer(anPostData: ANPostData) {
        // An existing active session is reused; otherwise the user is sent through login first.
        val session = TwitterCore.getInstance().sessionManager.activeSession
        if (session != null) {
            shareUsingNativeComposer(session, anPostData)
        } else {
            authenticateUser(anPostData)
        }
    }

    /**
     * Joins the post's non-null hashtag names. For example, names "food", null and "art" give "
     * #food #art". The composer text comes from the postData field, which shareTwitter set to the
     * same post.
     */
    private fun shareUsingNativeComposer(session: TwitterSession, anPostData: ANPostData) {
        if (anPostData.hashtags != null) {
            this.hashTagNames = ""
            for (i in 0 until anPostData.hashtags!!.size) {
                if (anPostData.hashtags!![i].name != null) {
                    this.hashTagNames += " #" + anPostData.hashtags!![i].name!!
                }
            }
        }
        if (this.hashTagNames != null) {
            if (this.hashTagNames == "") {
                shareTwitterWithoutHashTag(session)
            } else {
                val intent = ComposerActivity.Builder(activityContext)
                        .session(session)
                        .text(postData!!.share_link)
                        .hashtags(this.hashTagNames!!)
                        .createIntent()
                startActivity(intent)
            }
        } else {
            shareTwitterWithoutHashTag(session)
        }
    }

    /**
     * Opens the composer with only the share link, used when there are no hashtag names to add.
     */
    private fun shareTwitterWithoutHashTag(session: TwitterSession) {
        val intent = ComposerActivity.Builder(activityContext)
                .session(session)
                .text(postData!!.share_link)
                .createIntent()
        startActivity(intent)
    }

    /**
     * Starts the Twitter login flow. The result returns through setActivityResult to
     * twitterAuthClient, and on success the composer opens with the new session; a failed login
     * does nothing further.
     */
    private fun authenticateUser(anPostData: ANPostData) {
        twitterAuthClient = TwitterAuthClient()
        twitterAuthClient!!.authorize(activityContext, object : Callback<TwitterSession>() {
            override fun success(twitterSessionResult: Result<TwitterSession>) {
                shareUsingNativeComposer(twitterSessionResult.data, anPostData)
            }

            override fun failure(e: TwitterException) {

            }
        })
    }

    /**
     * Code 2 matches the one given to registerCallback in shareFacebook. Every other code goes to
     * the Twitter auth client, which stays null until a login has been started.
     */
    fun setActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code 2 belongs to the Facebook share dialog
        if (requestCode == 2) {
            fbCallbackManager?.onActivityResult(requestCode, resultCode, data)
        } else {
            twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Success reports the share with empty content for the current postData. Cancel and error do
     * nothing.
     */
    private var facebookShareCallback = object : FacebookCallback<Sharer.Result> {
        override fun onSuccess(sudInfo: Sharer.Result) {
            postData?.postId?.let {
                postShared(it, "", "facebook")
            }
        }

        override fun onCancel() {

        }

        override fun onError(fe: FacebookException) {

        }
    }

    /**
     * Creates a new CallbackManager on each tap and registers it under request code 2, so
     * setActivityResult forwards to the latest one. If the dialog cannot show link content,
     * nothing happens. Hashtags are joined as in the Twitter path, e.g. " #food #art", and passed
     * as a single ShareHashtag.
     */
    override fun shareFacebook(postData: ANPostData, postPosition: Int) {
        this.postData = postData
        this.postPosition = postPosition
        fbCallbackManager = CallbackManager.Factory.create()
        shareDialog?.registerCallback(fbCallbackManager, facebookShareCallback, 2)
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            if (postData.hashtags != null) {
                this.hashTagNames = ""
                for (i in 0 until postData.hashtags!!.size) {
                    if (postData.hashtags!![i].name != null) {
                        this.hashTagNames += " #" + postData.hashtags!![i].name!!
                    }
                }
            }
            if (this.hashTagNames != null) {
                if (this.hashTagNames == "") {
                    shareWithOutHashTag(postData)
                } else {
                    val linkContent = ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(postData.share_link))
                            .setShareHashtag(ShareHashtag.Builder().setHashtag(
                                    this.hashTagNames!!).build())
                            .build()
                    shareDialog?.show(linkContent)
                }
            } else {
                shareWithOutHashTag(postData)
            }
        }
    }

    /**
     * Shares only the link, used when the post yields no hashtag names.
     */
    private fun shareWithOutHashTag(anPostData: ANPostData) {
        val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(anPostData.share_link))
                .build()
        shareDialog?.show(linkContent)
    }

    /**
     * Opens the container screen with FRAGMENT_ID 10 and IS_ADD_COMMENT set. Post and position are
     * stored so the later comment broadcast refreshes this row.
     */
    override fun postComments(postData: ANPostData, postPosition: Int) {
        this.postData = postData
        this.postPosition = postPosition
        val postsIntent = Intent(activityContext, ANContainerActivity::class.java)
        postsIntent.putExtra("FRAGMENT_NAME", "")
        postsIntent.putExtra("FRAGMENT_ID", 10)
        postsIntent.putExtra("IS_ADD_COMMENT", true)
        postsIntent.putExtra("FRAGMENT_ARG_POST_DATA", postData)
        startActivityWithAnim(postsIntent)
    }

    /**
     * Same screen as postComments without the add-comment flag. Position is still stored so
     * comment changes made there update this row.
     */
    override fun clickOnPost(postData: ANPostData, postPosition: Int) {
        this.postData = postData
        this.postPosition = postPosition
        val postsIntent = Intent(activityContext, ANContainerActivity::class.java)
        postsIntent.putExtra("FRAGMENT_NAME", "")
        postsIntent.putExtra("FRAGMENT_ID", 10)
        postsIntent.putExtra("FRAGMENT_ARG_POST_DATA", postData)
        startActivityWithAnim(postsIntent)
    }

    /**
     * Opens FRAGMENT_ID 9 with the advertisement and leaves postData and postPosition untouched.
     */
    override fun clickOnAdd(advertisementData: ANPostResponse.AdvertisementData) {
        val postsIntent = Intent(activityContext, ANContainerActivity::class.java)
        postsIntent.putExtra("FRAGMENT_NAME", "")
        postsIntent.putExtra("ADD_DATA", advertisementData)
        postsIntent.putExtra("FRAGMENT_ID", 9)
        startActivityWithAnim(postsIntent)
    }

    /**
     * Opens FRAGMENT_ID 20 with the post so its likes can be listed there; nothing is stored.
     */
    override fun postLikesList(data: ANPostData) {
        val postsIntent = Intent(activityContext, ANContainerActivity::class.java)
        postsIntent.putExtra("FRAGMENT_NAME", "")
        postsIntent.putExtra("FRAGMENT_ID", 20)
        postsIntent.putExtra("FRAGMENT_ARG_POST_DATA", data)
        startActivityWithAnim(postsIntent)
    }

    /**
     * Each argument is optional, and a missing one leaves its field null. The unchecked casts
     * assume each Serializable is an ArrayList of the stated element type.
     */
    private fun getIntentData() {
        if (arguments != null) {
            arguments!!.getSerializable("FRAGMENT_ARG_POST_DATA_LIST")?.let {
                postDataList = it as ArrayList<ANPostData>
            }

            arguments!!.getSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST")?.let {
                hashTagData = it as ArrayList<HashTags>
            }

            arguments!!.getSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST")?.let {
                hashTagIdData = it as ArrayList<String>
            }
        }
    }
}
