/*
 * Builds a leaderboard screen where a TabLayout sits over a ViewPager whose pages are leaderboard
 * list fragments, one per period. initViews runs a fixed order. setupViewPager fills and attaches
 * the adapter, then the TabLayout is bound to the pager so it creates one tab per page.
 * createTabIcons replaces each tab's view with an inflated tab_layout, and tabListener installs
 * the restyling listener. The employer flag from ANPreference is read in each of these three steps
 * and chooses between one page and three, so page count, custom views and listener cases must
 * agree. pagerAdapter is the state shared between page setup and the tab listener.
 */
package com.galronix.anaalaan.fragment.leaderboard

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANPreference
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout

class ANLeaderBoardFragment : ANBaseFragment(), View.OnClickListener {
    /**
     * Holds the pages built in setupViewPager; the tab listeners look up the fragment for a
     * selected position through it.
     */
    var pagerAdapter: ANViewPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because every step calls requireView(), which throws until onCreateView has
        // returned a view.
        initViews()
    }

    override fun onClick(v: View?) {}

    private fun initViews() {
        // Must come first: setupWithViewPager creates tabs from the adapter already on the pager,
        // and createTabIcons then fetches those tabs by index with !!, which throws if they were
        // never created.
        setupViewPager()
        // Binding keeps swipes and tab selection in step, so a swipe to page 1 selects tab 1 and
        // fires the listener added in tabListener.
        requireView().findViewById<TabLayout>(R.id.tab_leader_board).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewpager_leader_board))
        createTabIcons()
        // Added after the custom views exist, since every callback casts tab.customView; the
        // already selected tab 0 gets no onTabSelected call when the listener is added.
        tabListener()
        ANFireBaseAnalytics.trackScreen(activityContext, "leader_board")
    }

    // Employers only see the all-time tab; other users get weekly, monthly and all-time tabs
    private fun createTabIcons() {
        if (ANPreference.getIsEmployer(activityContext)) {
            // Builds the single tab for the single page set up in setupViewPager, so getTabAt(0)
            // exists only because both read the same employer flag.
            val tabTwo = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
            val tabTwo_tv = tabTwo.findViewById<View>(R.id.tab_text) as TextView
            tabTwo_tv.text = activityContext.resources.getString(R.string.all_time)
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(0)!!.customView = tabTwo
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
        } else {
            val tabOne = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
            val tabOne_tv = tabOne.findViewById<View>(R.id.tab_text) as TextView
            tabOne_tv.text = activityContext.resources.getString(R.string.weekly)
            // Tab 0 is selected after binding and the listener will not be called for it, so its
            // selected look of bold text in the theme color is applied here.
            tabOne_tv.typeface = Typeface.DEFAULT_BOLD
            tabOne_tv.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(0)!!.customView = tabOne
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)

            val tabTwo = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
            val tabTwo_tv = tabTwo.findViewById<View>(R.id.tab_text) as TextView
            tabTwo_tv.text = activityContext.resources.getString(R.string.monthly)
            // Tabs 1 and 2 keep the default tab_layout text style until first selected; after that
            // onTabUnselected sets the hint color and normal typeface.
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(1)!!.customView = tabTwo

            val tabThree = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
            val tabThree_tv = tabThree.findViewById<View>(R.id.tab_text) as TextView
            tabThree_tv.text = activityContext.resources.getString(R.string.all_time)
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).getTabAt(2)!!.customView = tabThree

        }
    }

    /**
     * Both branches install the same restyling logic and differ only in which positions get a
     * background on selection. Each callback assumes the custom view is a LinearLayout whose first
     * child is the label TextView, and the casts throw ClassCastException if tab_layout changes
     * shape.
     */
    private fun tabListener() {
        if (ANPreference.getIsEmployer(activityContext)) {
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val selectedLayout = tab.customView as LinearLayout
                    val selectedTV = selectedLayout.getChildAt(0) as TextView
                    selectedTV.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                    selectedTV.typeface = Typeface.DEFAULT_BOLD
                    // Only position 0 exists in this branch, so it is the only case handled.
                    when (tab.position) {
                        0 -> tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                    }

                    // getItem returns the fragment added in setupViewPager, so the list animation
                    // replays on the page being shown; the is-check guards the cast below.
                    if (pagerAdapter?.getItem(tab.position) is ANLeaderBoardListDetailsFragment) {
                        pagerAdapter?.getItem(tab.position).let {
                            (it as ANLeaderBoardListDetailsFragment).runLayoutAnimation(true)
                        }
                    }
                    // Moves the pager to the selected tab's page; when a swipe caused the
                    // selection, the pager is already there.
                    requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val unSelectedLayout = tab.customView as LinearLayout
                    val unSelectedTV = unSelectedLayout.getChildAt(0) as TextView
                    // Only color and typeface are reset; the background set on selection stays on
                    // the view.
                    unSelectedTV.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
                    unSelectedTV.typeface = Typeface.DEFAULT
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        } else {
            requireView().findViewById<TabLayout>(R.id.tab_leader_board).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val selectedLayout = tab.customView as LinearLayout
                    val selectedTV = selectedLayout.getChildAt(0) as TextView
                    selectedTV.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                    selectedTV.typeface = Typeface.DEFAULT_BOLD

                    // Example: tapping the third tab gives position 2. It gets the right-only
                    // background and bold theme-colored text, the all_time page's list animation
                    // runs and the pager moves to page 2, while the tab left behind goes through
                    // onTabUnselected.
                    when (tab.position) {
                        0 -> tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                        1 -> tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector)
                        2 -> tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                    }

                    if (pagerAdapter?.getItem(tab.position) is ANLeaderBoardListDetailsFragment) {
                        pagerAdapter?.getItem(tab.position).let {
                            (it as ANLeaderBoardListDetailsFragment).runLayoutAnimation(true)
                        }
                    }
                    requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val unSelectedLayout = tab.customView as LinearLayout
                    val unSelectedTV = unSelectedLayout.getChildAt(0) as TextView
                    unSelectedTV.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
                    unSelectedTV.typeface = Typeface.DEFAULT
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
    }

    /**
     * Each page is a new ANLeaderBoardListDetailsFragment told its period by a string under
     * FRAGMENT_ARG_LEADER_BOARD_DATA; String is Serializable, so putSerializable accepts it. Pages
     * are added in tab order, so adapter position n matches tab n.
     */
    private fun setupViewPager() {
        if (ANPreference.getIsEmployer(activityContext)) {
            val all_time = ANLeaderBoardListDetailsFragment()
            val bundle8 = Bundle()
            bundle8.putSerializable("FRAGMENT_ARG_LEADER_BOARD_DATA", "all_time")
            all_time.arguments = bundle8
            pagerAdapter = ANViewPagerAdapter(activityContext.supportFragmentManager)
            pagerAdapter!!.addFrag(all_time, activityContext.resources.getString(R.string.all_time))
            requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).adapter = pagerAdapter
            // Starts on the only page, whose tab createTabIcons gives the right-only background.
            requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).currentItem = 0

        } else {
            val weekly = ANLeaderBoardListDetailsFragment()
            val bundle2 = Bundle()
            bundle2.putSerializable("FRAGMENT_ARG_LEADER_BOARD_DATA", "weekly")
            weekly.arguments = bundle2

            val monthly = ANLeaderBoardListDetailsFragment()
            val bundle3 = Bundle()
            bundle3.putSerializable("FRAGMENT_ARG_LEADER_BOARD_DATA", "monthly")
            monthly.arguments = bundle3

            val all_time = ANLeaderBoardListDetailsFragment()
            val bundle8 = Bundle()
            bundle8.putSerializable("FRAGMENT_ARG_LEADER_BOARD_DATA", "all_time")
            all_time.arguments = bundle8

            pagerAdapter = ANViewPagerAdapter(activityContext.supportFragmentManager)
            // This order fixes the positions as weekly 0, monthly 1 and all_time 2, which the
            // getTabAt indexes in createTabIcons and the position cases in tabListener rely on.
            pagerAdapter!!.addFrag(weekly, activityContext.resources.getString(R.string.weekly))
            pagerAdapter!!.addFrag(monthly, activityContext.resources.getString(R.string.monthly))
            pagerAdapter!!.addFrag(all_time, activityContext.resources.getString(R.string.all_time))
            requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).adapter = pagerAdapter
            // Starts on the weekly page, the tab createTabIcons styles as selected.
            requireView().findViewById<ViewPager>(R.id.viewpager_leader_board).currentItem = 0
        }
    }

    private fun setListeners() {}
}
