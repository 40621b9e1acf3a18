/*
 * Shows one post's details as four swipeable pages: Facebook posts, Twitter posts, comments and an
 * info page, each with an icon tab. The post and a comment-click flag come from the fragment
 * arguments in onCreate, and initView then builds the pager before the tabs. Switching pages
 * pauses the info page's video and asks a Facebook, Twitter or comment page to load its data on
 * first visit. Pages load only when selected.
 */
package com.galronix.anaalaan.fragment.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.app.ANConstants
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.models.ANPostData
import kotlinx.android.synthetic.main.fragment_posts_details.*

class ANPostsDetailsFragment : ANBaseFragment() {

    // Post read from the arguments and passed on to the child pages; stays null if no post was
    // supplied.
    private var postData: ANPostData? = null
    var pagerAdapter: ANViewPagerAdapter? = null
    // When true, the pager opens on the comments page instead of the info page.
    private var isFromCommnentClick: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            if ((arguments?.getSerializable("FRAGMENT_ARG_POST_DATA")) != null) {
                postData = arguments?.getSerializable("FRAGMENT_ARG_POST_DATA") as ANPostData
            }
        }

        // Bundle.getBoolean gives false when the key is absent, so a missing flag means the info
        // page is opened.
        if (arguments != null)
            isFromCommnentClick = arguments?.getBoolean("IS_ADD_COMMENT")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_posts_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        setupViewPager()

        setupTab()
    }

    // Must run after setupViewPager: setupWithViewPager builds one tab per adapter page, and
    // indices 0 to 3 follow the order the pages are added there.
    private fun setupTab() {
        tab_post_details.setupWithViewPager(viewpager_posts_details)

        val tabFacebook = tab_post_details.getTabAt(0)
        tabFacebook!!.setIcon(
            ContextCompat.getDrawable(
                activityContext,
                R.drawable.post_details_tab_facebook_selector
            )
        )

        val tabTwitter = tab_post_details.getTabAt(1)
        tabTwitter!!.setIcon(
            ContextCompat.getDrawable(
                activityContext,
                R.drawable.post_details_tab_twitter_selector
            )
        )

        val tabMessages = tab_post_details.getTabAt(2)
        tabMessages!!.setIcon(
            ContextCompat.getDrawable(
                activityContext,
                R.drawable.post_details_tab_messages_selector
            )
        )

        val tabInfo = tab_post_details.getTabAt(3)
        tabInfo!!.setIcon(
            ContextCompat.getDrawable(
                activityContext,
                R.drawable.post_details_tab_info_selector
            )
        )
    }

    private fun setupViewPager() {

        // Starts empty; addFrag below fills it, so the page order is the order of those calls.
        val adapter = ArrayList<Fragment>()
        pagerAdapter = ANViewPagerAdapter(fragmentManager!!, adapter)

        val facebookFragment = ANSocialMediaFacebookPostsFragment()
        val facebookBundle = Bundle()
        facebookBundle.putSerializable("FRAGMENT_ARG_POST_DATA", postData)
        facebookFragment.arguments = facebookBundle

        val twitterFragment = ANSocialMediaTwitterPostsFragment()
        val twitterBundle = Bundle()
        twitterBundle.putSerializable("FRAGMENT_ARG_POST_DATA", postData)
        twitterFragment.arguments = twitterBundle

        val commentFragment = ANPostCommentFragment()
        val commentBundle = Bundle()
        // The comments page receives only the post id, while the other three pages receive the
        // whole post.
        commentBundle.putString(ANConstants.POST_ID, postData?.postId)
        commentFragment.arguments = commentBundle

        val postDetailsInfoFragment = ANPostDetailsInfoFragment()
        val infoBundle = Bundle()
        infoBundle.putSerializable("FRAGMENT_ARG_POST_DATA", postData)
        postDetailsInfoFragment.arguments = infoBundle

        pagerAdapter?.addFrag(facebookFragment)
        pagerAdapter?.addFrag(twitterFragment)
        pagerAdapter?.addFrag(commentFragment)
        pagerAdapter?.addFrag(postDetailsInfoFragment)

        viewpager_posts_details.adapter = pagerAdapter

        viewpager_posts_details.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // After a 100 ms delay, the selected page is checked by type. For the Facebook,
            // Twitter and comment pages, the info page's video is paused. The page's data is
            // fetched only if it is not yet loaded, so returning to a page does not reload it.
            // Selecting the info page itself does nothing here.
            override fun onPageSelected(position: Int) {
                viewpager_posts_details.postDelayed(
                    {
                        val ft = pagerAdapter?.getItem(position)
                        if (ft != null) {
                            if (ft is ANPostCommentFragment) {
                                postDetailsInfoFragment.pauseVideo()
                                if (!ft.isLoaded)
                                    ft.getComments(true)
                            } else if (ft is ANSocialMediaTwitterPostsFragment) {
                                postDetailsInfoFragment.pauseVideo()
                                if (!ft.isLoaded)
                                    ft.getTwitterPost(true)
                            } else if (ft is ANSocialMediaFacebookPostsFragment) {
                                postDetailsInfoFragment.pauseVideo()
                                if (!ft.isLoaded)
                                    ft.getFacebookPost(true)
                            }
                        }
                    },
                    100
                )

            }
        })

        // Comments sit at index 2. Otherwise count - 1 is 3 with four pages, which is the info
        // page.
        if (isFromCommnentClick == true) {
            if (pagerAdapter != null)
                viewpager_posts_details.currentItem = 2
        } else {
            if (pagerAdapter != null)
                viewpager_posts_details.setCurrentItem(pagerAdapter!!.count - 1);
        }
        // With only four pages, a limit of 5 keeps every created page attached while swiping.
        // Their loaded state and the info page's video reference therefore survive page changes.
        viewpager_posts_details.offscreenPageLimit = 5
    }
}
