/*
 * Hosts one screen, chosen by the launching intent, inside a single container view, and passes
 * lifecycle, back-button and activity-result events on to the fragment that is showing. On
 * creation, initViews copies each recognised intent extra into a field and sets the header title.
 * Only when the container is empty does checkFragment map FRAGMENT_ID to a builder, which packs
 * the needed fields into a Bundle and adds the fragment to the back stack. Flags in ANConstants,
 * set elsewhere, are consumed in onResume and in a back-stack listener to refresh the screen or
 * close it. Image picking and country selection store a callback, start another activity, and
 * deliver its result from onActivityResult.
 */
package com.galronix.anaalaan.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentTransaction
import com.galronix.anaalaan.R
import com.galronix.anaalaan.api.response.posts.ANPostResponse
import com.galronix.anaalaan.api.response.rewards.ANRewardsDetailsResponse
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.dialogs.ANCountryCodeDialog
import com.galronix.anaalaan.fragment.ANAdvertisementDetailsFragment
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.ANBlockListFragment
import com.galronix.anaalaan.fragment.ANChatFragment
import com.galronix.anaalaan.fragment.ANDedicateRewardsFragment
import com.galronix.anaalaan.fragment.ANHelpFragment
import com.galronix.anaalaan.fragment.ANMyRankFragment
import com.galronix.anaalaan.fragment.ANMyRewardsFragment
import com.galronix.anaalaan.fragment.ANMyRewardsValidFragment
import com.galronix.anaalaan.fragment.ANNotificationSettingsFragment
import com.galronix.anaalaan.fragment.ANReportProblemFragment
import com.galronix.anaalaan.fragment.ANShareSocialMediaFragment
import com.galronix.anaalaan.fragment.ANUseMyRewardsConfirmCodeFragment
import com.galronix.anaalaan.fragment.ANUsersProfileFragment
import com.galronix.anaalaan.fragment.bookmarks.ANBookmarkRewardsFragment
import com.galronix.anaalaan.fragment.bookmarks.ANBookmarksFragment
import com.galronix.anaalaan.fragment.discussion.ANDiscussionDetailsFragment
import com.galronix.anaalaan.fragment.filter.ANDiscussionFilterDetailsFragment
import com.galronix.anaalaan.fragment.filter.ANPostFilterDetailsFragment
import com.galronix.anaalaan.fragment.filter.ANRewardsFilterDetailsFragment
import com.galronix.anaalaan.fragment.follow.ANFollowingAndFollowersFragment
import com.galronix.anaalaan.fragment.notifications.ANNotificationsFragment
import com.galronix.anaalaan.fragment.post.ANCommentRepliesFragment
import com.galronix.anaalaan.fragment.post.ANLikeUserListFragment
import com.galronix.anaalaan.fragment.post.ANPostsDetailsFragment
import com.galronix.anaalaan.fragment.profile.ANEditProfileFragment
import com.galronix.anaalaan.fragment.profile.ANProfileSettingsFragment
import com.galronix.anaalaan.fragment.rewards.ANMyRewardDetailsFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardDetailsFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardRateFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardValidPromoCodeDetailsFragment
import com.galronix.anaalaan.fragment.rewards.ANRewardValidTicketDetailsFragment
import com.galronix.anaalaan.fragment.rewards.ANShowTicketFragment
import com.galronix.anaalaan.fragment.search.ANSearchFragment
import com.galronix.anaalaan.fragment.search.ANSearchUsersFragment
import com.galronix.anaalaan.models.ANComment
import com.galronix.anaalaan.models.ANCountry
import com.galronix.anaalaan.models.ANPostData
import com.galronix.anaalaan.models.ANUserData
import com.galronix.anaalaan.models.HashTags
import com.galronix.anaalaan.models.discussions.ANDiscussionData
import com.galronix.anaalaan.models.rewards.ANReview
import com.galronix.anaalaan.models.rewards.ANRewardsData
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.utils.finishActivityWithAnim
import com.galronix.anaalaan.utils.setValueToView
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.coroutines.android.UI
import kotlinx.coroutines.launch

class ANContainerActivity : ANBaseActivity(), View.OnClickListener {

    /**
     * Selects the screen in checkFragment. initViews overwrites this default with the intent's
     * FRAGMENT_ID extra, which falls back to 0; no branch of checkFragment matches 0.
     */
    private var FRAGMENT_ID = 1

    /**
     * Uri of the picked image. The chooser branch of onActivityResult sets it, and the request
     * code 1 branch reads it again and needs it to be non-null.
     */
    private var imageUri: Uri? = null

    private var advertisementData: ANPostResponse.AdvertisementData? = null
    /**
     * Passed to userProfile when FRAGMENT_ID is 19. It stays null when the intent carries no
     * USER_DATA extra.
     */
    var userData: ANUserData? = null
    private var postData: ANPostData? = null
    private var comment: ANComment? = null
    private var isFromDiscussion: Boolean = false
    /**
     * Header title taken from the intent. initViews asserts this extra is present.
     */
    private var FRAGMENT_NAME: String = ""
    /**
     * These lists go unchanged to the filter screens (ids 31 to 33), under the same keys they
     * arrived with. An absent extra leaves a list null, and that null is passed on as is.
     */
    private var discussionDataList: ArrayList<ANDiscussionData>? = null
    private var rewardDataList: ArrayList<ANRewardsData>? = null
    private var hashTagData: ArrayList<HashTags>? = null
    private var hashTagIdData: ArrayList<String>? = null
    private var postDataList: ArrayList<ANPostData>? = null
    private var discussionData: ANDiscussionData? = null

    /**
     * Reward identifiers copied from the intent and handed to the reward screens. They stay null
     * when the extras are missing.
     */
    var rewardId: String? = null
    var userRewardId: String? = null
    /**
     * Declared nullable, but initViews always gives them a non-null value from getBooleanExtra.
     * That is what lets showRewardDetails use !! on them.
     */
    private var isFromMyRewards : Boolean? = false
    private var isFromMyRewardsUsed : Boolean? = false
    private var isFromRewardsNew : Boolean? = false
    var rewardData: ANRewardsData? = null
    /**
     * Reward detail data from the intent, shared by several reward screens. Each builder picks the
     * subset its fragment needs.
     */
    var ticketData: ArrayList<ANRewardsDetailsResponse.Ticket>? = null
    var reviewListData: ArrayList<ANReview>? = null
    var myReview : ANReview? = null
    var reviewPointsData : ANRewardsDetailsResponse.Points? = null
    /**
     * Passed only to ANRewardRateFragment, through rewardRate.
     */
    private var isUsedRating: Boolean = false

    /**
     * Assigned at the start of every onResume. Reading it before the first onResume throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activeFrg: ANBaseFragment

    /**
     * Receives the Uri of the cropped image once the crop activity returns RESULT_OK. The activity
     * holds one such listener at a time, in callback.
     */
    interface OnImagePickCallback {
        fun onSetImage(imageResult: Uri?)
    }

    /**
     * Receives the country chosen in ANCountryCodeDialog, delivered through the request code 1000
     * branch of onActivityResult.
     */
    interface OnCountrySelectionCallback {
        fun onCountrySelected(selectedCountry: ANCountry)

    }

    /**
     * initViews runs before the listener below is added. It builds the first screen and registers
     * the header listener in fragmentBackStackListener, so two back-stack listeners are active
     * from then on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_an_container)

        initViews()
        setListeners()

        // Fires on every push and every pop. The count check skips the change that leaves the back
        // stack empty.
        supportFragmentManager.addOnBackStackChangedListener {
            val backStackNum = supportFragmentManager.backStackEntryCount


            if (backStackNum > 0) {
                if(activeFragment is ANMyRewardsValidFragment){
                    // Reload the valid rewards when returning to that list
                    (activeFragment as ANMyRewardsValidFragment).getRewards()
                }
            }
        }
    }

    /**
     * Looks at the fragment now in the container and consumes one-shot flags from ANConstants.
     * Each flag is reset to false before its action, so the action happens once each time a flag
     * is raised. Exceptions thrown by these refresh calls are caught and ignored, so a failing
     * refresh does not stop the resume.
     */
    override fun onResume() {

        // The container must hold an ANBaseFragment at resume time for this cast to succeed.
        activeFrg = supportFragmentManager?.findFragmentById(R.id.container) as ANBaseFragment

        // The my-rewards list refreshes on every resume, not only after a flag is raised.
        if (activeFrg is ANMyRewardsFragment) {
            try {
                (activeFrg as ANMyRewardsFragment).refresh()
            } catch (e: Exception) {

            }
        }
        if (activeFrg is ANBookmarkRewardsFragment) {
            try {
            } catch (e: Exception) {

            }
        }
        // A purchased ticket closes the whole container. The two rate flags instead update the
        // details screen in place.
        if (activeFrg is ANRewardDetailsFragment) {
            try {

                // Cleared before finish(), so the next screen that checks this flag does not close
                // as well.
                if(ANConstants.IS_TICKET_PURCHASED){
                    ANConstants.IS_TICKET_PURCHASED = false
                    finish()
                }

                // These are two separate flags. A claim-rate update only redraws the rating view,
                // while a reward-rate update reloads the whole details screen.
                if(ANConstants.IS_CLAIM_RATE_UPDATED){
                    ANConstants.IS_CLAIM_RATE_UPDATED = false
                    (activeFrg as ANRewardDetailsFragment).setRateView()
                }

                if (ANConstants.REWARD_RATE_UPDATED){
                    ANConstants.REWARD_RATE_UPDATED = false
                    (activeFrg as ANRewardDetailsFragment).refresh()
                }

            } catch (e: Exception) {

            }
        }

        if (activeFrg is ANChatFragment) {
            try {
                // The chat reloads only on the first resume after CHAT_PAGE_ENTERED is raised.
                if(ANConstants.CHAT_PAGE_ENTERED){
                    ANConstants.CHAT_PAGE_ENTERED = false
                    (activeFrg as ANChatFragment).onRefresh()
                }

            } catch (e: Exception) {

            }
        }

        // super.onResume() runs after the checks, so the fragment refreshes are issued before the
        // base class resumes.
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Becomes true once the activity has been paused. It is public, so other code can read it.
        isPaused = true
    }

    /**
     * Only the back arrow gets this listener, which is why onClick handles a single id.
     */
    private fun setListeners() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
    }

    private fun initViews() {

        // A missing FRAGMENT_ID gives 0. checkFragment ignores 0, so the container stays empty.
        FRAGMENT_ID = intent.getIntExtra("FRAGMENT_ID", 0)
        // The intent must carry FRAGMENT_NAME. A missing extra makes the !! throw
        // NullPointerException.
        FRAGMENT_NAME = intent.getStringExtra(ANConstants.FRAGMENT_NAME)!!

        // Each optional extra is copied only when present, so an absent key keeps the field's
        // initial null. The casts assume the sender stored the matching type under each key.
        intent.getSerializableExtra("ADD_DATA")?.let {
            advertisementData = it as ANPostResponse.AdvertisementData
        }

        intent.getSerializableExtra("USER_DATA")?.let {
            userData = it as ANUserData
        }


        intent.getSerializableExtra("FRAGMENT_ARG_POST_DATA")?.let {
            postData = it as ANPostData
        }

        intent.getSerializableExtra("FRAGMENT_ARG_POST_DATA_LIST")?.let {
            postDataList = it as ArrayList<ANPostData>
        }

        intent.getSerializableExtra("FRAGMENT_ARG_DISCUSSION_DATA_LIST")?.let {
            discussionDataList = it as ArrayList<ANDiscussionData>
        }

        intent.getSerializableExtra("FRAGMENT_ARG_REWARDS_DATA_LIST")?.let {
            rewardDataList = it as ArrayList<ANRewardsData>
        }

        intent.getSerializableExtra("FRAGMENT_ARG_HASH_TAG_DATA_LIST")?.let {
            hashTagData = it as ArrayList<HashTags>
        }

        intent.getSerializableExtra("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST")?.let {
            hashTagIdData = it as ArrayList<String>
        }

        intent.getSerializableExtra(ANConstants.COMMENT_DATA)?.let {
            comment = it as ANComment
        }
        intent.getSerializableExtra(ANConstants.DISCUSSION_DATA)?.let {
            discussionData = it as ANDiscussionData
        }
        isFromDiscussion = intent.getBooleanExtra(ANConstants.IS_FROM_DISCUSSION, false)

        // The string extras follow the same copy-only-when-present pattern.
        intent.getStringExtra(ANConstants.REWARD_ID)?.let {
            rewardId = it
        }
        intent.getStringExtra(ANConstants.USER_REWARD_ID)?.let {
            userRewardId = it
        }
        // Unlike the nullable extras, these three booleans are always assigned, and they are false
        // when the extra is absent.
        intent?.let {
            isFromMyRewards = it.getBooleanExtra(ANConstants.REWARDS_VALID_PAGE, false)
        }
        intent?.let {
            isFromMyRewardsUsed = it.getBooleanExtra(ANConstants.REWARDS_USED_PAGE, false)
        }
        intent?.let {
            isFromRewardsNew = it.getBooleanExtra(ANConstants.REWARDS_NEW_PAGE, false)
        }
        intent.getSerializableExtra(ANConstants.REWARD_DETAILS_DATA)?.let {
            rewardData = it as ANRewardsData
        }
        intent.getSerializableExtra(ANConstants.TICKET_DATA)?.let {
            ticketData = it as ArrayList<ANRewardsDetailsResponse.Ticket>
        }
        intent.getSerializableExtra(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA)?.let {
            reviewListData = it as ArrayList<ANReview>
        }
        intent.getSerializableExtra(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA)?.let {
            myReview = it as ANReview
        }
        intent.getSerializableExtra(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA)?.let {
            reviewPointsData = it as ANRewardsDetailsResponse.Points
        }

        isUsedRating = intent.getBooleanExtra(ANConstants.IS_USED_RATING, false)

        // The header is set from the intent first. Builders that later call setText on header_text
        // replace this title, because checkFragment runs after this line.
        setHeaderName(FRAGMENT_NAME)

        // After a configuration change, the fragment manager restores the existing fragment, so
        // the screen is built only on a fresh start. Without this check, a second copy would be
        // stacked on top of the restored one.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            checkFragment()
        }
        // Registered whether or not a fragment was just built, so a restored activity still reacts
        // to later back-stack changes.
        fragmentBackStackListener()
    }

    /**
     * After every push or pop, the fragment now shown re-applies its own header to the shared
     * header view. Types not listed leave the header as it was.
     */
    private fun fragmentBackStackListener() {

        supportFragmentManager.addOnBackStackChangedListener {

            activeFragment?.let {

                when(it) {
                    is ANSearchFragment -> it.setHeader()
                    is ANFollowingAndFollowersFragment -> it.setHeader()
                    is ANLikeUserListFragment -> it.setHeader()
                    is ANCommentRepliesFragment -> it.setHeader()
                    is ANSearchUsersFragment -> it.setHeader()
                    is ANProfileSettingsFragment -> it.initViews()
                    is ANNotificationsFragment -> it.setHeader()
                    is ANRewardDetailsFragment -> {
                        // Same one-shot ticket flag as in onResume: returning to reward details
                        // after a purchase closes the container. setHeader still runs on the
                        // activity that is finishing.
                        if(ANConstants.IS_TICKET_PURCHASED){
                            ANConstants.IS_TICKET_PURCHASED = false
                            finish()
                        }
                        it.setHeader()
                    }

                }

            }

        }

    }

    /**
     * The !! assumes a non-null view. Only the back arrow registers this listener.
     */
    override fun onClick(view: View?) {

        when (view!!.id) {
            R.id.back -> onBackPressed()
        }

    }

    /**
     * Maps the launch id to a builder. Ids not listed, for example 0 or 5, add nothing. Ids 22 and
     * 23 both open the comment like list, passing false and true as the discussion flag. The
     * ticket screen is matched by ANConstants.TICKET_FRAGMENT rather than by a literal.
     */
    private fun checkFragment() {

        when (FRAGMENT_ID) {

            1 -> showNotifications()
            2 -> showBookmarks()
            3 -> showChat()
            4 -> showSearch()
            6 -> shareSocialMedia()
            7 -> useRewardConfirmOtp()
            8 -> dedicateRewards()
            9 -> addDetails()
            10 -> postsDetails()
            11 -> profileSettings()
            12 -> notificationPrivacy()
            13 -> commentReply()
            14 -> blocksList()
            15 -> discussionDetails()
            16 -> reportProblem()
            17 -> showHelp()
            18 -> myRank()
            // Passes the field explicitly. The parameter of userProfile shadows it inside that
            // method.
            19 -> userProfile(userData)
            20 -> postsLikesList()
            21 -> discussionsLikesList()
            22 -> commentsLikesList(false)
            23 -> commentsLikesList(true)
            24 -> showRewardDetails()
            25 -> myReward()
            26 -> showMyRewardsDetails()
            27 -> rewardRate()
            28 -> rewardValidTicketDetailsFragment()
            29 -> rewardValidPromocodeDetailsFragment()
            ANConstants.TICKET_FRAGMENT -> showTicketFragment()
            31 -> postsFilterDetails()
            32 -> discussionFilterDetails()
            33 -> rewardFilterDetails()

        }

    }

    /**
     * Every builder uses add followed by addToBackStack, so even the first screen is a back-stack
     * entry. This one forwards the rewards list and both hashtag lists under the same keys
     * initViews read them from.
     */
    private fun rewardFilterDetails() {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANRewardsFilterDetailsFragment()
        val arg = Bundle()
        arg.putSerializable("FRAGMENT_ARG_REWARDS_DATA_LIST", rewardDataList)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdData)
        fragment.arguments = arg
        fragmentTransaction.add(R.id.container, fragment, "rewardsFilterDetails").
                addToBackStack("rewardsFilterDetails").commit()

    }

    /**
     * Same shape as rewardFilterDetails, but with the discussion list in place of the rewards
     * list.
     */
    private fun discussionFilterDetails() {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANDiscussionFilterDetailsFragment()
        val arg = Bundle()
        arg.putSerializable("FRAGMENT_ARG_DISCUSSION_DATA_LIST", discussionDataList)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdData)
        fragment.arguments = arg
        fragmentTransaction.add(R.id.container, fragment, "discussionFilterDetailsFragment").
                addToBackStack("discussionFilterDetailsFragment").commit()

    }

    /**
     * Same shape again, with the post list. A null list is forwarded as null.
     */
    private fun postsFilterDetails() {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANPostFilterDetailsFragment()
        val arg = Bundle()
        arg.putSerializable("FRAGMENT_ARG_POST_DATA_LIST", postDataList)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_DATA_LIST", hashTagData)
        arg.putSerializable("FRAGMENT_ARG_HASH_TAG_ID_SELECTED_LIST", hashTagIdData)
        fragment.arguments = arg
        fragmentTransaction.add(R.id.container, fragment, "postFilterDetailsFragment").
                addToBackStack("postFilterDetailsFragment").commit()

    }

    /**
     * The ticket screen gets both the ticket list and the reward. Either may be null if the intent
     * lacked it.
     */
    private fun showTicketFragment() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.icon_rewards)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANShowTicketFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.TICKET_DATA, ticketData)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "ANShowTicketFragment").
                addToBackStack("ANShowTicketFragment").commit()

    }

    /**
     * Uses the same ANLikeUserListFragment as the post and discussion lists. Here the bundle
     * carries the comment id plus the flag passed in by checkFragment, not the isFromDiscussion
     * field. comment?.id is null when no comment extra arrived.
     */
    private fun commentsLikesList(isFromDiscussion: Boolean) {

        findViewById<ImageView>(R.id.page_logo_icon).visibility = View.GONE

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANLikeUserListFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.COMMENT_ID, comment?.id)
        bundle.putBoolean(ANConstants.IS_FROM_DISCUSSION, isFromDiscussion)
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "postLikeFragment").
                addToBackStack("postLikeFragment").commit()

    }

    /**
     * Only a discussion id is supplied. Nothing in the bundle sets this variant apart except the
     * DISCUSSION_ID key itself.
     */
    private fun discussionsLikesList() {

        findViewById<ImageView>(R.id.page_logo_icon).visibility = View.GONE

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANLikeUserListFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.DISCUSSION_ID, discussionData?.discussionId)
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "postLikeFragment").
                addToBackStack("postLikeFragment").commit()

    }

    /**
     * Post variant, keyed by POST_ID, which comes from the FRAGMENT_ARG_POST_DATA extra.
     */
    private fun postsLikesList() {

        findViewById<ImageView>(R.id.page_logo_icon).visibility = View.GONE

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANLikeUserListFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.POST_ID, postData?.postId)
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "postLikeFragment").
                addToBackStack("postLikeFragment").commit()

    }

    /**
     * Besides the user, the bundle carries the user-list broadcast constant under BROADCAST_DATA.
     */
    private fun userProfile(userData: ANUserData?) {

        val fragment = ANUsersProfileFragment()
        val bundle = Bundle()
        bundle.putSerializable("USER_DATA", userData)
        bundle.putSerializable(ANConstants.BROADCAST_DATA, ANConstants.BROADCAST_USER_LIST_INTENT)
        fragment.arguments = bundle
        activityContext.supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, "showUsersProfile")
                .addToBackStack("showUsersProfile")
                .commit()

    }

    /**
     * Takes no arguments and changes neither logo nor header, so the intent title stays.
     */
    private fun myRank() {

        val fragment = ANMyRankFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, fragment, "myrank_fragment").
                addToBackStack("myrank_fragment").commit()

    }

    /**
     * Help and report use localized strings as their transaction tag and back-stack name.
     */
    private fun showHelp() {
        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.slider_help_icon)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANHelpFragment(), getString(R.string.help)).
                addToBackStack(getString(R.string.help)).commit()
    }

    private fun reportProblem() {
        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.slider_warning_icon)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANReportProblemFragment(), getString(R.string.report)).
                addToBackStack(getString(R.string.report)).commit()
    }

    /**
     * Forwards the discussion, plus the flag saying whether the screen was opened from a
     * discussion.
     */
    private fun discussionDetails() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.logo_header)

        val fragment = ANDiscussionDetailsFragment()
        val arg = Bundle()
        arg.putSerializable(ANConstants.DISCUSSION_DATA, discussionData)
        arg.putBoolean(ANConstants.IS_FROM_DISCUSSION, isFromDiscussion)
        fragment.arguments = arg
        activityContext.supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, "discussionDetails")
                .addToBackStack("discussionDetails")
                .commit()

    }

    private fun blocksList() {
        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.slider_block_icon)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANBlockListFragment(),
                "blockListFragment").addToBackStack("blockListFragment").commit()
    }

    /**
     * Hides the logo and sets a fixed header text, replacing the intent title set earlier in
     * initViews.
     */
    private fun notificationPrivacy() {

        findViewById<ImageView>(R.id.page_logo_icon).visibility = View.GONE
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(resources.getString(R.string.privacy_and_notification))


        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container,
                ANNotificationSettingsFragment(), "privacyandnotification")
                .addToBackStack("privacyandnotification")
                .commit()
    }

    /**
     * Forwards the comment and the discussion flag. When this is the last screen, onBackPressed
     * returns its isCommented value to the caller.
     */
    private fun commentReply() {

        val fragment = ANCommentRepliesFragment()
        val arg = Bundle()
        arg.putSerializable(ANConstants.COMMENT_DATA, comment)
        arg.putSerializable(ANConstants.IS_FROM_DISCUSSION, isFromDiscussion)
        fragment.arguments = arg

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, fragment, "commentReplyFragment").
                addToBackStack("commentReplyFragment").commit()

    }

    /**
     * Hides the logo and fixes the header. The back-stack listener calls initViews on this
     * fragment whenever it becomes active again.
     */
    private fun profileSettings() {

        findViewById<ImageView>(R.id.page_logo_icon).visibility = View.GONE
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(resources.getString(R.string.edit_profile_title))

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container,
                ANProfileSettingsFragment(),
                "profileSettingsFragment")
                .addToBackStack("profileSettingsFragment")
                .commit()
    }

    private fun shareSocialMedia() {
        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.slider_social_media_icon)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANShareSocialMediaFragment(), "chatFragment").
                addToBackStack("chatFragment").commit()
    }

    /**
     * Needs the reward and the user's reward id, both copied from the intent in initViews.
     */
    private fun dedicateRewards() {

        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.icon_rewards)
        val fragment = ANDedicateRewardsFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        bundle.putString(ANConstants.USER_REWARD_ID, userRewardId)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "dedicateRewardFragment").
                addToBackStack("dedicateRewardFragment").commit()

    }

    /**
     * Forwards the advertisement under ADD_DATA, the same key initViews read it from.
     */
    private fun addDetails() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.logo_header)
        val fragment = ANAdvertisementDetailsFragment()
        val bundle = Bundle()
        bundle.putSerializable("ADD_DATA", advertisementData)
        fragment.arguments = bundle
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container,
                fragment, "addDetails").addToBackStack("addDetails").commit()

    }

    /**
     * Starts ANChatFragment with no arguments. onResume reloads it after CHAT_PAGE_ENTERED is
     * raised.
     */
    private fun showChat() {

        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.chat_icon)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANChatFragment(), "chatFragment").
                addToBackStack("chatFragment").commit()

    }

    /**
     * Sets a fixed search title. The back-stack listener calls setHeader on this fragment when it
     * comes back on top.
     */
    private fun showSearch() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.slider_search_icon)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.slider_search))
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANSearchFragment(), "searchFragment").
                addToBackStack("searchFragment").commit()

    }

    /**
     * The !! on the three flags is safe to rely on because initViews always assigns them. This
     * fragment is also the one whose flags are consumed in onResume and in the back-stack
     * listener.
     */
    private fun showRewardDetails() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.rewards))
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANRewardDetailsFragment()
        val bundle = Bundle()
        bundle.putString(ANConstants.REWARD_ID, rewardId)
        bundle.putString(ANConstants.USER_REWARD_ID, userRewardId)
        bundle.putBoolean(ANConstants.REWARDS_VALID_PAGE,isFromMyRewards!!)
        bundle.putBoolean(ANConstants.REWARDS_USED_PAGE,isFromMyRewardsUsed!!)
        bundle.putBoolean(ANConstants.REWARDS_NEW_PAGE,isFromRewardsNew!!)

        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container, fragment, "ANRewardDetailsFragment").
                addToBackStack("ANRewardDetailsFragment").commit()

    }

    /**
     * Unlike rewardRate, this screen requires the review list: the !! throws when
     * REWARD_DETAILS_REVIEW_LIST_DATA was absent from the intent.
     */
    private fun useRewardConfirmOtp(){

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.my_rewards_title))
        val fragment = ANUseMyRewardsConfirmCodeFragment()
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA, reviewListData!!)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA, myReview)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA, reviewPointsData)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragment.arguments = bundle
        fragmentTransaction.add(R.id.container,
                fragment, "ANUseMyRewardsConfirmCodeFragment").addToBackStack(
                "ANUseMyRewardsConfirmCodeFragment").commit()

    }

    /**
     * Sets the notification logo and a fixed title. The back-stack listener re-applies the
     * fragment's own header when it comes back on top.
     */
    private fun showNotifications() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.slider_notification_icon)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.slider_notifications))
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANNotificationsFragment(),
                "notificationsFragment")
                .addToBackStack("notificationsFragment").commit()

    }

    /**
     * Adds the bookmarks list with no arguments. When it is the only screen, onBackPressed pops it
     * before finishing.
     */
    private fun showBookmarks() {

        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.book_marked)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANBookmarksFragment(), "bookmarksFragment").
                addToBackStack("bookmarksFragment").commit()

    }

    /**
     * IS_ADD_COMMENT is read straight from the intent here rather than stored in initViews. It
     * defaults to false.
     */
    private fun postsDetails() {

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(activityContext, R.drawable.logo_header)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = ANPostsDetailsFragment()
        val isCommentAdd = intent.getBooleanExtra("IS_ADD_COMMENT", false)
        val bundle = Bundle()
        bundle.putSerializable("FRAGMENT_ARG_POST_DATA", postData)
        bundle.putBoolean("IS_ADD_COMMENT", isCommentAdd)
        fragment.arguments = bundle

        fragmentTransaction.add(R.id.container,
                fragment, "postsDetailsFragment").addToBackStack("postsDetailsFragment").commit()

    }

    /**
     * onResume calls refresh on this fragment every time the activity resumes while it is on top.
     */
    private fun myReward(){
        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.icon_rewards)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANMyRewardsFragment(), "ANMyRewardsFragment").
                addToBackStack("ANMyRewardsFragment").commit()
    }

    /**
     * Public, so fragments can set the shared header text. It goes through setValueToView rather
     * than setText.
     */
    fun setHeaderName(title: String) {
        setValueToView(findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text), title)

    }

    /**
     * Gives the promo-code details screen only the reward, under REWARD_DETAILS_DATA.
     */
    private fun rewardValidPromocodeDetailsFragment(){

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(
                R.string.my_rewards_title))
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        val promoDetailsFrag : ANRewardValidPromoCodeDetailsFragment = ANRewardValidPromoCodeDetailsFragment()
        promoDetailsFrag.arguments = bundle
        var fragmentTransaction : FragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, promoDetailsFrag, "PromoDetailsFragmen").
                addToBackStack("PromoDetailsFragmen").commit()
    }

    /**
     * The ticket variant also forwards the ticket list from the intent.
     */
    private fun rewardValidTicketDetailsFragment(){

        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(
                R.string.my_rewards_title))
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)
        bundle.putSerializable(ANConstants.TICKET_DATA, ticketData)
        val promoDetailsFrag : ANRewardValidTicketDetailsFragment = ANRewardValidTicketDetailsFragment()
        promoDetailsFrag.arguments = bundle
        var fragmentTransaction : FragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, promoDetailsFrag, "ANRewardValidTicketDetailsFragment").
                addToBackStack("ANRewardValidTicketDetailsFragment").commit()
    }

    /**
     * The review list is optional here and is left out of the bundle when null. This fragment also
     * gets activity results forwarded from onActivityResult.
     */
    private fun rewardRate(){
        findViewById<ImageView>(R.id.page_logo_icon).background = ANUtils.getDrawable(
                activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.my_rewards_title))
        val bundle = Bundle()
        bundle.putSerializable(ANConstants.REWARD_DETAILS_DATA, rewardData)

        if(reviewListData != null) {
            bundle.putSerializable(ANConstants.REWARD_DETAILS_REVIEW_LIST_DATA, reviewListData)
        }
        bundle.putSerializable(ANConstants.REWARD_DETAILS_MY_REVIEW_DATA, myReview)
        bundle.putSerializable(ANConstants.REWARD_DETAILS_REVIEW_POINTS_DATA, reviewPointsData)
        bundle.putBoolean(ANConstants.IS_USED_RATING, isUsedRating)
        val rateRewardFmt = ANRewardRateFragment()
        rateRewardFmt.arguments = bundle
        val fmt = supportFragmentManager.beginTransaction()
        fmt.add(R.id.container,
                rateRewardFmt, "ANRewardRateFragment").addToBackStack(
                "ANRewardRateFragment").commit()

    }

    /**
     * Opens my-reward details with no arguments, under the generic rewards title.
     */
    private fun showMyRewardsDetails(){
        findViewById<ImageView>(R.id.page_logo_icon).background =
                ANUtils.getDrawable(activityContext, R.drawable.icon_rewards)
        findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text).setText(getString(R.string.rewards))
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.container, ANMyRewardDetailsFragment(), "ANMyRewardDetailsFragment").
                addToBackStack("ANMyRewardDetailsFragment").commit()
    }

    /**
     * When only one fragment is counted, back closes the activity. Some fragment types are popped
     * first, and comment replies set a RESULT_OK result carrying IS_COMMENTED. With more
     * fragments, back just pops the top one.
     */
    override fun onBackPressed() {

        if (activeFragmentCount == 1) {

            activeFragment?.let {

                when(it){
                    is ANBookmarksFragment -> {
                        popFragment()
                    }

                    is ANEditProfileFragment -> popFragment()
                    is ANProfileSettingsFragment -> popFragment()
                    is ANFollowingAndFollowersFragment -> popFragment()
                    is ANCommentRepliesFragment -> {

                        // setResult comes before finishActivityWithAnim below, so the caller
                        // receives this result.
                        val intent = Intent()
                        intent.putExtra("IS_COMMENTED", it.isCommented)
                        setResult(RESULT_OK, intent)

                    }
                    is ANMyRewardsValidFragment -> {
                    }
                }

            }

            // Runs for every fragment type, including those with no branch in the when.
            finishActivityWithAnim()

        } else {
            popFragment()
        }

    }

    var isPaused = false

    /**
     * Each field holds one pending listener. A new pickImage or selectNationality call replaces
     * the previous listener.
     */
    var callback: OnImagePickCallback? = null
    var onCountrySelectionCb: OnCountrySelectionCallback? = null

    /**
     * Last cropped image Uri, set just before it is passed to callback.
     */
    private var selectedImgUri: Uri? = null

    /**
     * Starts the crop library's picker on the UI dispatcher; isSquare adds a 1:1 aspect ratio. The
     * result arrives through onActivityResult, which passes the cropped Uri to calb.
     */
    fun pickImage(calb: OnImagePickCallback, isSquare: Boolean = false) {
        callback = calb
        launch(UI) {
            try {
                if (isSquare)
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1).start(this@ANContainerActivity)
                else
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                            .start(this@ANContainerActivity)
            }catch (error: PermissionException){
                error.denied.forEach {
                }
            }
        }
    }

    /**
     * Used after a chooser result. It always crops to a 1:1 rectangle, whatever isSquare was in
     * pickImage.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .start(this)
    }

    /**
     * Acts only on results that carry data and have RESULT_OK. Any other result is ignored here,
     * including the forwarding to the fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(data != null && resultCode == RESULT_OK) {

            when (requestCode) {

                // Request code 1 reuses imageUri stored by an earlier chooser result, so imageUri
                // must already be non-null.
                1 -> {

                    when (resultCode) {

                        RESULT_OK -> {

                            // When reading the image needs storage permission, the permission is
                            // requested with PICK_IMAGE_PERMISSIONS_REQUEST_CODE and cropping is not started from this
                            // branch.
                            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri!!)) {
                                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                        CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
                            } else {
                                startCropImageActivity(imageUri!!)
                            }

                        }
                        RESULT_CANCELED -> showToast("oops : Picture was not taken ")
                        else -> showToast("oops : Picture was not taken ")
                    }

                }

                CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE -> {

                    // The Uri comes from the chooser's result data. When reading it needs storage
                    // permission, a permission request is sent instead, and cropping does not
                    // start here.
                    imageUri = CropImage.getPickImageResultUri(this, data)

                    if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri!!)) {
                        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE)
                    } else {
                        startCropImageActivity(imageUri!!)
                    }

                }

                // Stores the crop Uri and hands it to the pending callback. With no callback set,
                // the Uri is kept but no listener is told.
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {

                    val result = CropImage.getActivityResult(data)

                    if (resultCode == RESULT_OK) {
                        selectedImgUri = result.uri
                        callback?.onSetImage(selectedImgUri)
                    }

                }

                // 1000 is the code selectNationality uses. The dialog must return the country
                // under SELECTED_COUNTRY, or the cast fails.
                1000 -> {

                    val country = data.getSerializableExtra("SELECTED_COUNTRY") as ANCountry
                    onCountrySelectionCb?.onCountrySelected(country)

                }

            }

            // After the activity-level branches, the same result is forwarded to the rate or
            // post-filter fragment if one is on top. Those fragments therefore also see codes this
            // activity already handled.
            val fragment =
                    supportFragmentManager.findFragmentById(R.id.container) as ANBaseFragment
            when(fragment) {

                is ANRewardRateFragment -> fragment.setActivityResult(requestCode, resultCode, data)
                is ANPostFilterDetailsFragment -> fragment.setActivityResult(requestCode, resultCode, data)
            }

        }
    }

    /**
     * Opens ANCountryCodeDialog as an activity, passing the list and the dial-code flag. The
     * chosen country comes back through request code 1000 and goes to callBack.
     */
    fun selectNationality(countryList: ArrayList<ANCountry>?, isDialCode: Boolean,
                          callBack: ANContainerActivity.OnCountrySelectionCallback) {

        onCountrySelectionCb = callBack
        val intent = Intent(this, ANCountryCodeDialog::class.java)
        intent.putExtra("COUNTRY_LIST", countryList)
        intent.putExtra("DIAL_CODE", isDialCode)
        startActivityForResult(intent, 1000)

    }

}
