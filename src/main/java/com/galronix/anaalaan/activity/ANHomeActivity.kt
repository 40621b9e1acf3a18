/*
 * Runs the app's main screen: a bottom bar that swaps tab fragments into R.id.container, a side
 * drawer (accounts_menu) whose entries mostly open ANContainerActivity or ANWebActivity, and a
 * toolbar with a notification badge. onCreate inflates the layout, wires views and listeners, then
 * connects the stored user to the CalteVia chat SDK. onResume reads and clears global flags in
 * ANConstants, refreshes the tab in the container, re-fetches the notification count and re-sends
 * the device id. A local broadcast receiver registered in initViews and unregistered in onDestroy
 * also triggers the count fetch. Bottom-bar switches call a *Selected method for icons and toolbar
 * state, then changeFragment from ANBaseActivity.
 */
package com.galronix.anaalaan.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.request.ANUpdateDeviceIdRequest
import com.galronix.anaalaan.api.response.ANBaseResponse
import com.galronix.anaalaan.api.response.notificationlist.ANNotificationCountResponse
import com.galronix.anaalaan.api.response.posts.ANRewardPointsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.chat.ANLiveChatActivity
import com.galronix.anaalaan.chat.LocalStorage
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANHomeFragment
import com.galronix.anaalaan.fragment.ANProductCategoryFragment
import com.galronix.anaalaan.fragment.discussion.ANDiscussionsFragment
import com.galronix.anaalaan.fragment.leaderboard.ANLeaderBoardFragment
import com.galronix.anaalaan.fragment.profile.ANMyProfileFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardsFragment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.loadImage
import com.galronix.anaalaan.utils.startActivityWithAnim
import com.galronix.anaalaan.views.ANBottomNavigation
import com.galronix.anaalaan.views.ANGothamBookTextView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.galronix.anaalaan.views.ANHelveticaNeueTextView
import com.github.siyamed.shapeimageview.CircularImageView
import com.google.firebase.iid.FirebaseInstanceId

import io.caltevia.sdk.CalteVia
import io.caltevia.sdk.CalteViaException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener so that drawer and toolbar views can register the activity
 * itself in setListeners; onClick then dispatches on the clicked view's id.
 */
class ANHomeActivity : ANBaseActivity(), View.OnClickListener {

    /**
     * These four values are filled from the launching intent only when it carries
     * IS_CHAT_NOTIFICATION, and they are forwarded as extras to ANLiveChatActivity.
     */
    private var channelId: String? = null
    private var channelType: String? = null
    private var participantState: String? = null
    private var userId: String? = null
    /**
     * Tab fragments are created once per initViews call and reused on every switch, so a tab keeps
     * its instance. The `!!` uses elsewhere in this class depend on initViews having run first.
     */
    var homeFragment: ANHomeFragment? = null
    var myProfileFragment: ANMyProfileFragment? = null
    var discussionsFragment: ANDiscussionsFragment? = null
    var rewardsFragment: ANRewardsFragment? = null
    var shoppingFragment: ANProductCategoryFragment? = null
    /**
     * Both flags are read once, from the intent that created the activity; onNewIntent does not
     * update them.
     */
    private var isFromNotification = false
    private var isFromChatNotification = false
    /**
     * Looked up and assigned only when the user is an employer, so it stays null otherwise.
     */
    private var leaderBoardTab:TextView?=null

    /**
     * Order matters: initViews and setListeners call findViewById and need the layout set first.
     * The chat connection is started last, after the screen is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initViews()
        setListeners()
        connectToChatSdk()
    }

    /**
     * Reacts only to BROADCAST_NOTIFICATION_UPDATE. Because it is registered through
     * LocalBroadcastManager, it only receives broadcasts sent inside this app process.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            if (intent?.action == ANConstants.BROADCAST_NOTIFICATION_UPDATE) {
                notificationCountCall()
            }
        }
    }

    /**
     * Passes the new intent to checkNotificationIntent. isFromNotification and
     * isFromChatNotification are not re-read here, so a new intent does not open the notifications
     * or chat screens.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkNotificationIntent(intent)
    }

    /**
     * Each ANConstants flag is reset to false before it is acted on, so one profile edit, rewards
     * change or ad view triggers exactly one refresh.
     */
    override fun onResume() {
        super.onResume()
        if (ANConstants.IS_PROFILE_EDITED) {
            ANConstants.IS_PROFILE_EDITED = false
            // The profile fragment is refreshed even when it is not the visible tab. The drawer
            // header is rebuilt because it shows the profile picture, nickname and tier.
            myProfileFragment?.refreshView()
            setSideMenu()
        }
        try {
            // The cast throws if the container is empty or holds something that is not an
            // ANBaseFragment. The empty catch then skips the refresh and count fetch, but
            // updateDeviceId below still runs because it sits outside the try.
            val fragment = supportFragmentManager.findFragmentById(R.id.container) as ANBaseFragment
            // On the rewards tab the badge count is fetched only when the refresh flag was set. On
            // the home tab it is fetched on every resume. Any other tab also fetches it on every
            // resume.
            if (fragment is ANRewardsFragment) {
                if (ANConstants.IS_REWARDS_PAGE_REFRESH) {
                    ANConstants.IS_REWARDS_PAGE_REFRESH = false
                    fragment.refresh()
                    notificationCountCall()
                }
            } else if (fragment is ANHomeFragment) {
                // Runs on every resume of the home tab, whether or not an ad was viewed. The full
                // refresh happens only when the flag is set.
                fragment.rewardCountWithPoints()
                notificationCountCall()
                if (ANConstants.IS_ADVERTISEMENT_VIEWED) {
                    ANConstants.IS_ADVERTISEMENT_VIEWED = false
                    fragment.refresh()
                }
            } else {
                notificationCountCall()
            }
        } catch (e: Exception) {
        }

        // Sent on every resume, so the server receives the current stored device id each time the
        // screen comes back.
        updateDeviceId()
    }

    /**
     * Fires an asynchronous request. Retrofit on Android delivers its callbacks on the main
     * thread, which is why the callback can touch views directly. A network failure only shows the
     * error text as a toast.
     */
    private fun notificationCountCall() {
        ANRetrofitClient.create(activityContext)
                .getNotificationCount().enqueue(object : Callback<ANNotificationCountResponse> {
                    override fun onFailure(call: Call<ANNotificationCountResponse>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANNotificationCountResponse>, response: Response<ANNotificationCountResponse>) {
                        // Retrofit returns a null body for non-2xx HTTP responses. In that case
                        // nothing happens: no toast, and the badges keep their previous state.
                        val responseObject = response.body()
                        if (responseObject != null) {
                            when (responseObject.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {
                                    val data = responseObject.data

                                    // A count of zero hides both badges, the toolbar one and the
                                    // drawer one. INVISIBLE keeps their layout space, so nearby
                                    // views do not shift.
                                    if (data!!.notificationCount!! == 0) {
                                        findViewById<TextView>(R.id.toolbar_profile_notification_count).visibility = View.INVISIBLE
                                        findViewById<TextView>(R.id.slider_notification_count).visibility = View.INVISIBLE
                                    } else {
                                        findViewById<TextView>(R.id.toolbar_profile_notification_count).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.slider_notification_count).visibility = View.VISIBLE
                                    }
                                    // Caps the displayed text. For example, a count of 150 shows
                                    // the ninety_nine_plus string in both badges, while 42 shows
                                    // "42". Both badges always receive the same text.
                                    if (data.notificationCount!! > 99) {
                                        findViewById<TextView>(R.id.toolbar_profile_notification_count).text = resources.getString(R.string.ninety_nine_plus)
                                        findViewById<TextView>(R.id.slider_notification_count).text = resources.getString(R.string.ninety_nine_plus)
                                    } else {
                                        findViewById<TextView>(R.id.toolbar_profile_notification_count).text = data.notificationCount.toString()
                                        findViewById<TextView>(R.id.slider_notification_count).text = data.notificationCount.toString()
                                    }
                                }
                                // A session-expired status code logs the user out through the base
                                // activity. Any other non-success code shows the server's message.
                                ANApiConstants.SESSION_OUT_CODE -> {
                                    logout()
                                }
                                else -> {
                                    showToast(responseObject.message)
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Builds the device registration from the device id stored in ANPreference, with fixed
     * deviceType and bindingType strings. Only a network failure reaches the user, as a toast.
     */
    private fun updateDeviceId() {
        val updateDeviceIdRequest = ANUpdateDeviceIdRequest()
        updateDeviceIdRequest.deviceId = ANPreference.getDeviceId(activityContext)
        updateDeviceIdRequest.deviceType = "Android"
        updateDeviceIdRequest.bindingType = "fcm"
        ANRetrofitClient.create(activityContext).updateDeviceId(updateDeviceIdRequest)
                .enqueue(object : Callback<ANBaseResponse> {
                    override fun onFailure(call: Call<ANBaseResponse>, t: Throwable) {
                        showToast(t.localizedMessage)
                    }

                    override fun onResponse(call: Call<ANBaseResponse>, response: Response<ANBaseResponse>) {
                        val responseObject = response.body()
                        if (responseObject != null) {
                            when (responseObject.statusCode) {
                                ANApiConstants.SUCCESS_CODE -> {

                                }
                            }
                        }
                    }
                })
    }

    /**
     * Unregistration must pair with the registerReceiver call in initViews. super.onDestroy runs
     * last, after the SDK disconnect has been requested.
     */
    override fun onDestroy() {
        // The chat identity is cleared and CalteVia disconnected.
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(broadCastReceiver)
        // Blanks the same two LocalStorage fields that connectToChatSdk fills after a successful
        // connect.
        LocalStorage.getInstance()?.setUserId("")
        LocalStorage.getInstance()?.setUsername("")
        // The disconnect result is ignored, including any CalteViaException.
        CalteVia.disconnect(object : CalteVia.DisconnectListener {
            override fun onDisconnected(e: CalteViaException?) {
            }
        })
        super.onDestroy()
    }

    /**
     * Employers get a relabelled, selected leader_board view. Any exception in that block is
     * printed and setup continues with the rest of the screen.
     */
    private fun initViews() {
        try {
            if (ANPreference.getIsEmployer(this)) {
                leaderBoardTab=findViewById(R.id.leader_board);
                leaderBoardTab!!.setText(getString(R.string.text_employee_leader_board))
                leaderBoardTab!!.setSelected(true);
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        // Starts listening for count-update broadcasts. This must happen before the activity can
        // receive them and must be undone in onDestroy.
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(broadCastReceiver, IntentFilter(ANConstants.BROADCAST_NOTIFICATION_UPDATE))
        isFromNotification = intent.getBooleanExtra(ANConstants.IS_NOTIFICATION, false)
        isFromChatNotification = intent.getBooleanExtra(ANConstants.IS_CHAT_NOTIFICATION, false)


        // The version label is written from a string literal here, not read from package info.
        findViewById<ANGothamBookTextView>(R.id.versionName).text = "2.2.1"

        // Toolbar and drawer are filled before any fragment is added, so the first tab appears
        // with the header already in home mode.
        setHeader()
        setSideMenu()
        // Opens the notifications screen on top of this one. The home tab is still placed in the
        // container further down, so it is there when the user comes back.
        if (isFromNotification) {
            showNotificationsFragment()
        }

        // Copies the chat channel details from the launching intent into fields and forwards them
        // unchanged to the live chat screen.
        if (isFromChatNotification) {
            channelId = intent.getStringExtra(ANConstants.CHAT_CAMP_CHANNEL_ID)
            channelType = intent.getStringExtra(ANConstants.CHAT_CAMP_CHANNEL_TYPE)
            participantState = intent.getStringExtra(ANConstants.CHAT_CAMP_PARTICIPANT_STATE)
            userId = intent.getStringExtra("USER_DATA_ID")
            // This local `intent` shadows the activity's intent only inside this block. The
            // checkNotificationIntent call after the block still receives the activity's intent.
            val intent = Intent(activityContext, ANLiveChatActivity::class.java)
            intent.putExtra(ANConstants.CHAT_CAMP_CHANNEL_TYPE, channelType)
            intent.putExtra(ANConstants.CHAT_CAMP_PARTICIPANT_STATE, participantState)
            intent.putExtra(ANConstants.CHAT_CAMP_CHANNEL_ID, channelId)
            intent.putExtra("USER_DATA_ID", userId)
            // Started for a result so that onActivityResult can recognise CHAT_REQUEST_CODE when
            // the chat screen returns.
            startActivityForResult(intent, ANConstants.CHAT_REQUEST_CODE)
        }

        // New fragment instances are made on every initViews call, so a recreated activity starts
        // with fresh tab fragments.
        homeFragment = ANHomeFragment()
        myProfileFragment = ANMyProfileFragment()
        discussionsFragment = ANDiscussionsFragment()
        rewardsFragment = ANRewardsFragment()
        shoppingFragment = ANProductCategoryFragment()
        // The home tab is the initial content of the container. The home icons come from the
        // layout defaults, not from homeSelected.
        changeFragment(homeFragment!!, "ANHomeFragment", false)
        checkNotificationIntent(intent)
    }

    private fun checkNotificationIntent(intent: Intent?) {
        intent?.getIntExtra("NOTIFICATION_TYPE", 0)
    }

    /**
     * Puts the toolbar into home mode: menu, profile container and filter icon shown; skip text
     * and title hidden. This matches what homeSelected sets for these views.
     */
    private fun setHeader() {
        findViewById<ANHelveticaNeueTextView>(R.id.skip_text).visibility = View.GONE
        findViewById<ImageView>(R.id.menu_icon).visibility = View.VISIBLE
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.VISIBLE
    }

    /**
     * Writes the user's points and reward count from a rewards response into the drawer labels.
     * Nothing in this class calls it.
     */
    fun setRewardsData(it: ANRewardPointsResponse.Data) {
        findViewById<ANHelveticaNeueTextView>(R.id.slider_my_points).text = it.userPoints.toString()
        findViewById<ANHelveticaNeueBoldTextView>(R.id.slider_my_rewards).text = it.rewardCount.toString()
    }

    /**
     * Fills the drawer header from ANPreference. A null picture or nickname is skipped, so the
     * view keeps whatever it showed before. Called from initViews and again from onResume after a
     * profile edit.
     */
    private fun setSideMenu() {

        val profilePic = ANPreference.getProfilePic(activityContext)
        if (profilePic != null) {
            findViewById<CircularImageView>(R.id.menu_profile_pic).loadImage(profilePic as String)
        }

        val userNickname = ANPreference.getUserNickname(activityContext)
        if (userNickname != null) {
            findViewById<ANHelveticaNeueBoldTextView>(R.id.slider_name).text = userNickname as String
        }

        // The higher-tier check wins over getTier. For example, a higher-tier user whose stored
        // tier is 1 still gets the tier-three image and label.
        if (ANPreference.isHigherTier(activityContext) == true) {
            findViewById<ImageView>(R.id.tier_image).setImageResource(R.drawable.user_tier_three)
            findViewById<ANHelveticaNeueTextView>(R.id.member_type).text = resources.getString(R.string.leading_mebers)
        } else {
            // Tier values other than 1 or 2 match no branch, so the image and label stay as they
            // were.
            when (ANPreference.getTier(activityContext)) {
                1 -> {
                    findViewById<ImageView>(R.id.tier_image).setImageResource(R.drawable.user_tier_one)
                    findViewById<ANHelveticaNeueTextView>(R.id.member_type).text = resources.getString(R.string.follow_up_members)
                }

                2 -> {
                    findViewById<ImageView>(R.id.tier_image).setImageResource(R.drawable.user_tier_two)
                    findViewById<ANHelveticaNeueTextView>(R.id.member_type).text = resources.getString(R.string.text_joint_member)
                }
            }
        }
    }


    /**
     * Only the menu icon uses a lambda, which opens the drawer. Every other view routes to
     * onClick. Lookups written with `?.` skip the listener when the view is missing from the
     * layout; the ones without it would throw in that case.
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.menu_icon).setOnClickListener {
            openMainDrawer(findViewById(R.id.accounts_menu))
        }

        setBottomNavigationListener()

        findViewById<RelativeLayout>(R.id.settings_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_bookmarks_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_search_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.slider_notification_layout).setOnClickListener(this)
        findViewById<ImageView>(R.id.chats_list).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_share_social_media).setOnClickListener(this)
        findViewById<ImageView>(R.id.profile_settings).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profile_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_block_layout).setOnClickListener(this)
        findViewById<ANHelveticaNeueTextView>(R.id.terms_of_use).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_share_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_privacy_policy_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.help_center_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.slider_report_problm_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.my_rank_layout)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.my_reward_layout)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.toolbar_profile_container)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.filter_icon)?.setOnClickListener(this)
    }

    /**
     * Dispatches on the view id. A null view throws at `v!!`. Ids not listed here do nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.chats_list -> {
                chatListPage()
            }
            R.id.slider_search_layout -> {
                showSearchFragment()
            }
            R.id.my_rank_layout -> {
                showMayRankFragment()
            }
            R.id.my_reward_layout -> {
                showMyRewards()
            }
            R.id.slider_bookmarks_layout -> {
                showBookmarksPage()
            }
            R.id.slider_notification_layout -> {
                showNotificationsFragment()
            }
            R.id.settings_layout -> {
                // Toggles the settings sub-list. The arrow background flips between arrow_up when
                // the list is expanded and arrow_down when it is collapsed, so the icon always
                // matches the visibility.
                if (findViewById<LinearLayout>(R.id.settings_visible_layout).visibility == View.GONE) {
                    findViewById<LinearLayout>(R.id.settings_visible_layout).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.slider_arrow_down).background = ANUtils.getDrawable(activityContext, R.drawable.arrow_up)
                } else {
                    findViewById<LinearLayout>(R.id.settings_visible_layout).visibility = View.GONE
                    findViewById<ImageView>(R.id.slider_arrow_down).background = ANUtils.getDrawable(activityContext, R.drawable.arrow_down)
                }
            }
            R.id.slider_share_social_media -> {
                sliderShareSocialMediaPage()
            }
            R.id.slider_privacy_policy_layout -> {
                showPrivacyPolicy()
            }
            R.id.slider_report_problm_layout -> {
                reportProblem()
            }
            R.id.slider_share_layout -> {
                share()
            }
            R.id.slider_block_layout -> {
                blockListPage()
            }
            R.id.help_center_layout -> {
                showHelp()
            }
            R.id.terms_of_use -> {
                showTermsOfUse()
            }
            R.id.profile_settings -> {
                profileSettingsPage()
            }
            R.id.profile_layout -> {
                // Does nothing when profile is already showing. Otherwise it closes the drawer and
                // then does the same steps as bottom-bar item 5.
                if (activeFragment !is ANMyProfileFragment) {
                    if (findViewById<DrawerLayout>(R.id.drawer_layout_main).isDrawerOpen(findViewById(R.id.accounts_menu))) {
                        findViewById<DrawerLayout>(R.id.drawer_layout_main).closeDrawer(findViewById(R.id.accounts_menu))
                    }
                    profileSelected()
                    findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).text = resources.getString(R.string.profile_title)
                    changeFragment(myProfileFragment!!, "ANMyProfileFragment", false)
                }
            }
            // Tapping the toolbar profile area opens the same notifications screen as the drawer
            // item.
            R.id.toolbar_profile_container -> {
                showNotificationsFragment()
            }

            // The current fragment is matched by identity against the stored tab instances, and
            // only home, discussions and rewards open a filter dialog. The shopping, leaderboard
            // and profile *Selected methods hide filter_icon, so other tabs never show it.
            R.id.filter_icon -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.container) as ANBaseFragment

                if (fragment == homeFragment) {
                    (fragment as ANHomeFragment).setFilterIconDialog()
                } else if (fragment == discussionsFragment) {
                    (fragment as ANDiscussionsFragment).setFilterIconDialog()
                } else if (fragment == rewardsFragment) {
                    (fragment as ANRewardsFragment).setFilterIconDialog()
                }
            }
        }
    }

    /**
     * Closes the drawer directly instead of through closeMainDrawer. Each launcher here sends a
     * different FRAGMENT_ID (1, 2, 3, 4, 6, 11, 14, 16, 17, 18, 25) along with a FRAGMENT_NAME
     * title for ANContainerActivity.
     */
    fun showMyRewards(){
        findViewById<DrawerLayout>(R.id.drawer_layout_main).closeDrawer(findViewById(R.id.accounts_menu))
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_rewards_title))
        intent.putExtra("FRAGMENT_ID", 25)
        startActivityWithAnim(intent,true)
    }

    /**
     * Unlike most drawer handlers, this one leaves the drawer open.
     */
    fun showMayRankFragment() {
        val intent = Intent(activityContext, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.my_points))
        intent.putExtra("FRAGMENT_ID", 18)
        startActivityWithAnim(intent, true)
    }

    /**
     * The drawer launchers share one pattern: close the drawer if it is open, then start
     * ANContainerActivity with a title and FRAGMENT_ID.
     */
    private fun showHelp() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.help))
        intent.putExtra("FRAGMENT_ID", 17)
        startActivity(intent)
    }

    private fun reportProblem() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.report))
        intent.putExtra("FRAGMENT_ID", 16)
        startActivity(intent)
    }

    private fun showPrivacyPolicy() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        // Web pages open in ANWebActivity, which is given a URL from ANConstants and a title
        // string as extras.
        val intent = Intent(this@ANHomeActivity, ANWebActivity::class.java)
        intent.putExtra("URL", ANConstants.PRIVACY_URL)
        intent.putExtra("TITLE", getString(R.string.privacy_policy))
        startActivity(intent)
    }

    private fun showTermsOfUse() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANWebActivity::class.java)
        intent.putExtra("URL", ANConstants.TERMS_URL)
        intent.putExtra("TITLE", getString(R.string.terms_and_conditions))
        startActivity(intent)
    }

    /**
     * Builds a plain-text ACTION_SEND with the share link appended to a fixed message and starts
     * it directly.
     */
    private fun share() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: " + ANApiConstants.SHARE_URL)
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    private fun blockListPage() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.slider_block))
        intent.putExtra("FRAGMENT_ID", 14)
        startActivity(intent)
    }

    /**
     * Does not touch the drawer. Its trigger, profile_settings, is a toolbar icon that only
     * profileSelected makes visible.
     */
    private fun profileSettingsPage() {
        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.edit_profile_title))
        intent.putExtra("FRAGMENT_ID", 11)
        startActivity(intent)
    }

    private fun sliderShareSocialMediaPage() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.social_media))
        intent.putExtra("FRAGMENT_ID", 6)
        startActivity(intent)
    }

    private fun showBookmarksPage() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.slider_bookmarks))
        intent.putExtra("FRAGMENT_ID", 2)
        startActivity(intent)
    }

    private fun showSearchFragment() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.slider_bookmarks))
        intent.putExtra("FRAGMENT_ID", 4)
        startActivity(intent)
    }

    /**
     * Reached from three places: the drawer item, the toolbar profile area, and a launch flagged
     * IS_NOTIFICATION. Closing the drawer is a no-op when it is already closed.
     */
    private fun showNotificationsFragment() {
        val menuView: View = findViewById(R.id.accounts_menu)
        closeMainDrawer(menuView)

        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.slider_notifications))
        intent.putExtra("FRAGMENT_ID", 1)
        startActivity(intent)


    }

    /**
     * Triggered by the chats_list icon and started with startActivityWithAnim instead of a plain
     * startActivity.
     */
    private fun chatListPage() {
        val intent = Intent(this@ANHomeActivity, ANContainerActivity::class.java)
        intent.putExtra("FRAGMENT_NAME", resources.getString(R.string.conversation))
        intent.putExtra("FRAGMENT_ID", 3)
        startActivityWithAnim(intent)

    }

    /**
     * Throws if menuView is null, because of `!!`.
     */
    private fun openMainDrawer(menuView: View?) {
        findViewById<DrawerLayout>(R.id.drawer_layout_main).openDrawer(menuView!!)
    }

    /**
     * Closes the drawer only when it is present and open, so callers can use it without checking
     * the drawer state first.
     */
    private fun closeMainDrawer(menuView: View?) {
        if (findViewById<DrawerLayout>(R.id.drawer_layout_main) != null && findViewById<DrawerLayout>(R.id.drawer_layout_main).isDrawerOpen(menuView!!)) {
            findViewById<DrawerLayout>(R.id.drawer_layout_main).closeDrawer(menuView)
        }
    }

    /**
     * Each branch checks the active fragment's type first, so re-tapping the current tab does
     * nothing. The leaderboard branch creates a new ANLeaderBoardFragment on every switch, so it
     * does not keep state between visits like the stored tabs do.
     */
    private fun setBottomNavigationListener() {
        findViewById<ANBottomNavigation>(R.id.bottom_navigation).onItemClickListener = object : ANBottomNavigation.OnItemClickListener {
            override fun onItemClick(menuId: Int, v: View) {

                when (menuId) {
                    R.id.menu_1_layout -> {
                        if (activeFragment !is ANHomeFragment) {
                            homeSelected()
                            changeFragment(homeFragment!!, "ANHomeFragment", false)
                        }
                    }
                    R.id.menu_2_layout -> {
                        if (activeFragment !is ANProductCategoryFragment) {
                            shoppingSelected()
                            changeFragment(shoppingFragment!!, "ANProductCategoryFragment", false)
                        }
                    }
                    R.id.menu_3_layout -> {
                        if (activeFragment !is ANRewardsFragment) {
                            myRewardsSelected()
                            changeFragment(rewardsFragment!!, "ANRewardsFragment", false)
                        }
                    }
                    R.id.menu_4_layout -> {
                        if (activeFragment !is ANLeaderBoardFragment) {
                            leaderBoardSelected()
                            changeFragment(ANLeaderBoardFragment(), "ANLeaderBoardFragment", false)
                        }
                    }
                    R.id.menu_5_layout -> {
                        if (activeFragment !is ANMyProfileFragment) {
                            profileSelected()
                            // Only the profile tab sets a title here; shoppingSelected also shows
                            // header_text but leaves its text as it was.
                            findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).text = resources.getString(R.string.profile_title)
                            changeFragment(myProfileFragment!!, "ANMyProfileFragment", false)
                        }
                    }
                }
            }
        }
    }

    /**
     * The *Selected methods give menu_1 to menu_5 one active icon and four inactive ones, then set
     * the toolbar. Home, discussions and rewards show the filter and profile container and hide
     * the title. Shopping and leaderboard hide the filter. Profile hides the profile container and
     * shows profile_settings.
     */
    fun homeSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards_inactive)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics_inactive)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile_inactive)
        findViewById<ImageView>(R.id.filter_icon).visibility = View.VISIBLE
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.GONE
    }

    /**
     * Uses the inactive icon for all five menu slots, so no bottom item is highlighted. Its
     * toolbar state matches the home tab.
     */
    fun discussionsSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home_inactive)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards_inactive)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics_inactive)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile_inactive)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.GONE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.GONE
    }

    /**
     * Highlights menu_3 only. Toolbar state matches the home tab, with the filter icon shown.
     */
    fun myRewardsSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home_inactive)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics_inactive)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile_inactive)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.GONE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.GONE
    }

    /**
     * Highlights menu_2 with ic_shopping_select; ic_shopping is that slot's inactive icon in every
     * other method.
     */
    fun shoppingSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home_inactive)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping_select)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards_inactive)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics_inactive)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile_inactive)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.GONE
    }

    /**
     * Highlights menu_4 and hides both the title and the filter icon, so only the profile
     * container stays in the toolbar.
     */
    fun leaderBoardSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home_inactive)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards_inactive)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile_inactive)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.GONE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.GONE
    }

    /**
     * The only state that hides the toolbar profile container and shows profile_settings. That
     * makes profileSettingsPage reachable only from the profile tab.
     */
    fun profileSelected() {
        findViewById<ImageView>(R.id.menu_1).setImageResource(R.drawable.icon_home_inactive)
        findViewById<ImageView>(R.id.menu_2).setImageResource(R.drawable.ic_shopping)
        findViewById<ImageView>(R.id.menu_3).setImageResource(R.drawable.icon_rewards_inactive)
        findViewById<ImageView>(R.id.menu_4).setImageResource(R.drawable.icon_anlytics_inactive)
        findViewById<ImageView>(R.id.menu_5).setImageResource(R.drawable.icon_profile)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.filter_icon).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolbar_profile_container).visibility = View.GONE
        findViewById<ImageView>(R.id.chats_list).visibility = View.GONE
        findViewById<ImageView>(R.id.profile_settings).visibility = View.VISIBLE
    }

    /**
     * When activeFragmentCount is 1, back either finishes the activity (on home) or returns to
     * home, even if the drawer is open. Only with another count does back close an open drawer
     * first, or else fall through to the default handling.
     */
    override fun onBackPressed() {
        if (activeFragmentCount == 1) {
            if (activeFragment == homeFragment) {
                finish()
            } else {
                homeSelected()
                changeFragment(homeFragment!!, "ANHomeFragment", false)
            }
        } else {
            if (findViewById<DrawerLayout>(R.id.drawer_layout_main) != null && findViewById<DrawerLayout>(R.id.drawer_layout_main).isDrawerOpen(findViewById(R.id.accounts_menu))) {
                findViewById<DrawerLayout>(R.id.drawer_layout_main).closeDrawer(findViewById(R.id.accounts_menu))
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * A return from the chat screen resets the app language to "ar". Results are forwarded to the
     * home fragment only while it is the container's current fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ANConstants.CHAT_REQUEST_CODE) {
            ANUtils.setLanguage(activityContext, "ar")
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as ANBaseFragment
        if (fragment is ANHomeFragment) {
            fragment.setActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Initialises the SDK, then connects with the user id stored in preferences. A connect error
     * blanks the LocalStorage identity. Success stores it and then sends the display name, avatar,
     * metadata and, when present, the FCM token, each as its own asynchronous update. The update
     * callbacks only print or do nothing.
     */
    private fun connectToChatSdk() {
        CalteVia.init(this, "YOUR_CALTEVIA_APP_ID")
        val mUserId = ANPreference.getUserId(this)
        val mUserName = ANPreference.getUserName(this).toString()

        CalteVia.connect(mUserId, object : CalteVia.ConnectListener {
            override fun onConnected(user: io.caltevia.sdk.User?, e: CalteViaException?) {
                if (e != null) {
                    LocalStorage.getInstance()?.setUserId("")
                    LocalStorage.getInstance()?.setUsername("")
                } else {
                    println("CONNECTED")
                    // The stored user id comes from the CalteVia user, but the stored name comes
                    // from preferences.
                    LocalStorage.getInstance()?.setUserId(user!!.id)
                    LocalStorage.getInstance()?.setUsername(mUserName)

                    CalteVia.updateUserDisplayName(mUserName, object : CalteVia.UserUpdateListener {
                        override fun onUpdated(user: io.caltevia.sdk.User?, e: CalteViaException?) {
                            println("UPDATE DISPLAY NAME" + user?.displayName)
                        }
                    })

                    // The avatar URL sent to the SDK is the same preference value that setSideMenu
                    // loads into the drawer picture.
                    CalteVia.updateUserAvatarUrl(ANPreference.getProfilePic(this@ANHomeActivity), object : CalteVia.UserUpdateListener {
                        override fun onUpdated(user: io.caltevia.sdk.User?, e: CalteViaException?) {
                            println("UPDATE DISPLAY NAME" + user?.avatarUrl)
                        }
                    })
                    //Define metadata for user
                    val metadata: MutableMap<String, Any> = HashMap()
                    metadata["key"] = "value"
                    CalteVia.updateUserMetadata(metadata, object : CalteVia.UserUpdateListener {
                        override fun onUpdated(user: io.caltevia.sdk.User?, e: CalteViaException?) {
                        }
                    })
                    //Update PushToken
                    if (FirebaseInstanceId.getInstance().token != null) {
                        CalteVia.updateUserPushToken(FirebaseInstanceId.getInstance().token, object : CalteVia.UserPushTokenUpdateListener {
                            override fun onUpdated(user: io.caltevia.sdk.User?, e: CalteViaException?) {
                            }
                        })
                    }
                }
            }
        })
    }
}
