/*
 * Shows a two-page bookmarks screen: a ViewPager with a rewards page and a posts page, linked to a
 * TabLayout whose tabs get custom views. After the view is created, the pager gets its adapter,
 * the tab layout builds one tab per page from it, and only then are the custom tab views installed
 * and the selection listener attached. The selected tab's label uses the theme color and an
 * unselected one the hint color. A left or right background is chosen by tab position.
 */
package com.galronix.anaalaan.fragment.bookmarks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout

open class ANBookmarksFragment : ANBaseFragment() {
    /*==============================================================================================
    * LIFECYCLE METHODS
    *============================================================================================*/
    /**
     * View Pager Adapter
     * */
    private var anViewPagerAdapter: ANViewPagerAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bookmarks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }

    /*==============================================================================================
    * CLASS METHODS
    *============================================================================================*/
    private fun initViews() {
        // The pager needs its adapter before setupWithViewPager, because the tab layout creates
        // its tabs from the adapter's pages.
        setupViewPager(requireView().findViewById(R.id.bookmarks_pager))
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).setupWithViewPager(
            requireView().findViewById(R.id.bookmarks_pager)
        )
        // Must run after the tabs exist, since getTabAt(...)!! throws when the tab layout has no
        // tab at that index.
        createTabIcons()
        tabListener()
    }

    private fun createTabIcons() {
        val rewardTab = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val rewardTabText: TextView = rewardTab.findViewById(R.id.tab_text)
        rewardTabText.text = activityContext.resources.getString(R.string.reward)
        // Pager item 0 starts selected, so the rewards label starts in the theme color, as
        // onTabSelected would set it. The posts label keeps the layout's default color until a
        // selection event.
        rewardTabText.setTextColor(
            ANUtils.getColor(
                activityContext,
                R.color.theme_color
            )
        )
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.customView =
            rewardTab
        // Only tab 0 gets a background here. Tab 1 gets its right-side background the first time
        // it is selected.
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab)
            .getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
        val postTab = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val postTabText: TextView = postTab.findViewById(R.id.tab_text)
        postTabText.text = activityContext.resources.getString(R.string.post)
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.customView =
            postTab
    }

    private fun tabListener() {
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Assumes the custom view is a LinearLayout whose first child is the label TextView.
            // Either cast throws otherwise, and a tab without a custom view fails on the !!.
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.customView!! as LinearLayout).getChildAt(0).let {
                    (it as TextView).setTextColor(
                        ANUtils.getColor(
                            activityContext,
                            R.color.theme_color
                        )
                    )
                }
                // Position picks the background: 0 gets the left-only drawable, 1 the right-only
                // one, and any other position keeps its current background.
                when (tab.position) {
                    0 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                    }
                    1 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                    }
                }
            }

            // Only the label color is reset here; the background set on selection stays as it was.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                (tab.customView!! as LinearLayout).getChildAt(0).let {
                    (it as TextView).setTextColor(
                        ANUtils.getColor(
                            activityContext,
                            R.color.text_color_hint
                        )
                    )
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Configuring View Pager
     * */
    private fun setupViewPager(
        bookmarksPager: ViewPager
    ) {
        val anActivityFragment = ANBookmarkRewardsFragment()
        val anBookmarkPostsFragment = ANBookmarkedPostsFragment()
        // Pages are added in order, so rewards is position 0 and posts is position 1, the same
        // indices that createTabIcons and onTabSelected use.
        anViewPagerAdapter = ANViewPagerAdapter(activityContext.supportFragmentManager)
        anViewPagerAdapter?.addFrag(anActivityFragment, activityContext.resources.getString(R.string.reward))
        anViewPagerAdapter?.addFrag(anBookmarkPostsFragment, activityContext.resources.getString(R.string.post))
        bookmarksPager.adapter = anViewPagerAdapter
        // Starting on the rewards page matches the highlighted label set up in createTabIcons.
        bookmarksPager.currentItem = 0
    }

    /**
     * Set Listeners
     * */
    private fun setListeners() {

    }
}
