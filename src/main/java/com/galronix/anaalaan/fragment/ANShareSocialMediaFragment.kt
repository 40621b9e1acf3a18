/*
 * Shows three post pages in a swipeable pager with a tab strip linked to it, and opens on the last
 * page. Once the view exists, initView builds the adapter and attaches it to the pager first, then
 * links the tab strip and sets the icons. That order matters: setupWithViewPager creates one tab
 * per adapter page, and getTabAt would return null otherwise.
 */
package com.galronix.anaalaan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.fragment.post.ANSocialMediaPostsFragment
import com.google.android.material.tabs.TabLayout

class ANShareSocialMediaFragment : ANBaseFragment() {

    private var anViewPagerAdapter: ANViewPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_share_social_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        setupViewPager()
        setupTab()
    }

    private fun setupViewPager() {
        // Each page is a separate ANSocialMediaPostsFragment instance, so the adapter holds three
        // pages.
        anViewPagerAdapter = ANViewPagerAdapter(this.fragmentManager!!, ArrayList())
        anViewPagerAdapter?.addFrag(ANSocialMediaPostsFragment())
        anViewPagerAdapter?.addFrag(ANSocialMediaPostsFragment())
        anViewPagerAdapter?.addFrag(ANSocialMediaPostsFragment())
        requireView().findViewById<ViewPager>(R.id.pager).adapter = anViewPagerAdapter
    }

    private fun setupTab() {
        // Linking replaces the tab strip's tabs with one tab per adapter page, so it must run
        // after the adapter is set.
        requireView().findViewById<TabLayout>(R.id.tab)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager))
        // The !! on getTabAt relies on the three pages added in setupViewPager; a fourth icon line
        // would need a fourth page.
        requireView().findViewById<TabLayout>(R.id.tab).getTabAt(0)!!.icon = ContextCompat.getDrawable(activityContext, R.drawable.post_details_tab_facebook_selector)
        requireView().findViewById<TabLayout>(R.id.tab).getTabAt(1)!!.icon = ContextCompat.getDrawable(activityContext, R.drawable.post_details_tab_twitter_selector)
        requireView().findViewById<TabLayout>(R.id.tab).getTabAt(2)!!.icon = ContextCompat.getDrawable(activityContext, R.drawable.post_details_tab_instagram_selector)

        // The null check skips the selection if no adapter was built. With three pages, count - 1
        // = 2, so the last tab starts selected.
        anViewPagerAdapter.let {
            it?.let {
                requireView().findViewById<ViewPager>(R.id.pager).currentItem = it.count - 1
            }
        }


    }



}
