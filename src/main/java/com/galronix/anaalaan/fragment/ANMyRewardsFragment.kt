/*
 * Hosts a two-page pager of valid and used rewards under a tab strip. onViewCreated fills the
 * adapter with the two child fragments, binds the TabLayout to the pager, swaps each tab for a
 * custom view inflated from tab_layout, then adds a listener that recolors tab text and switches
 * backgrounds on selection. refresh asks both pages to reload their rewards. The steps depend on
 * order: tabs exist only after setupWithViewPager, and the custom views exist only after
 * createTabIcons.
 */
package com.galronix.anaalaan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout

open class ANMyRewardsFragment : ANBaseFragment() {

    /**
     * Kept as a field so refresh can reach the two page fragments by index 0 and 1.
     */
    private var anViewPagerAdapter: ANViewPagerAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_myrewards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }

    private fun initViews() {
        // The adapter must be set before setupWithViewPager, which builds one tab per page;
        // otherwise getTabAt returns null and the !! in createTabIcons throws.
        setupViewPager(requireView().findViewById(R.id.bookmarks_pager) as ViewPager)
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).setupWithViewPager(requireView().findViewById(R.id.bookmarks_pager))
        createTabIcons()
        tabListener()
    }

    private fun setListeners() {

    }

    /**
     * Call only after onViewCreated: before then the adapter is null and the casts fail. The true
     * argument is passed to each page's getRewards.
     */
    fun refresh(){
        (anViewPagerAdapter?.getItem(0) as ANMyRewardsValidFragment).getRewards(true)
        (anViewPagerAdapter?.getItem(1) as ANMyRewardsUsedFragment).getRewards(true)
    }
    private fun createTabIcons() {
        // The first tab starts in the theme color because the pager opens on page 0; the second
        // keeps the layout's default color until the listener first recolors it.
        var tabOne = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        tabOne.findViewById<TextView>(R.id.tab_text).text = activityContext.resources.getString(R.string.valid)
        tabOne.findViewById<TextView>(R.id.tab_text).setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.customView = tabOne
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)

        tabOne = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        tabOne.findViewById<TextView>(R.id.tab_text).text = activityContext.resources.getString(R.string.used)
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.customView = tabOne
    }

    private fun tabListener() {
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Assumes the tab_layout root is a LinearLayout whose first child is the TextView;
                // a different layout would throw ClassCastException here and below.
                val tabLayout: LinearLayout = tab.customView as LinearLayout
                val tabTextView: TextView = tabLayout.getChildAt(0) as TextView
                tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabLayout: LinearLayout = tab.customView as LinearLayout
                val tabTextView: TextView = tabLayout.getChildAt(0) as TextView
                tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                // Besides the tab's own background, the whole TabLayout's background changes per
                // page, so only positions 0 and 1 are styled.
                when (tab.position) {
                    0 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).background = ContextCompat.getDrawable(activityContext, R.drawable.shadow_bg_bottom)
                    }
                    1 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).background = ContextCompat.getDrawable(activityContext, R.drawable.shadow_bg_bottom_red)
                    }
                }
            }
        })
    }

    private fun setupViewPager(bookmarksPager: ViewPager) {
        val validFragment = ANMyRewardsValidFragment()
        val usedFragment = ANMyRewardsUsedFragment()
        // The child pages are managed by the activity's support FragmentManager.
        anViewPagerAdapter = activityContext.supportFragmentManager.let { ANViewPagerAdapter(it) }
        anViewPagerAdapter?.addFrag(validFragment, activityContext.resources.getString(R.string.reward))
        anViewPagerAdapter?.addFrag(usedFragment, activityContext.resources.getString(R.string.post))
        bookmarksPager.adapter = anViewPagerAdapter
        // Opening on page 0 matches the selected look given to the first tab in createTabIcons.
        bookmarksPager.currentItem = 0
    }

}
