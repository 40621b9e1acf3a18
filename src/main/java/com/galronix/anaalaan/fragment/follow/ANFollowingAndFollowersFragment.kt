/*
 * Shows the followers and followings lists as two pages of a ViewPager with a linked TabLayout.
 * After the view is created, initViews builds the pager adapter, then links the tabs, which
 * creates one tab per page, then swaps in custom tab views and attaches the tab listener, in that
 * order. Selecting a tab recolors its text and sets a left or right background. Selecting a page
 * asks that page's list fragment to load after a short delay, unless it reports it is already
 * loaded.
 */
package com.galronix.anaalaan.fragment.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANContainerActivity
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout

class ANFollowingAndFollowersFragment: ANBaseFragment() {

    /**
     * Set in setupViewPager; the page-change callback reads it to find the fragment behind the
     * selected position.
     */
    private var anViewPagerAdapter: ANViewPagerAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The pager and tab ids used below come from this inflated layout.
        return inflater.inflate(R.layout.fragment_bookmarks, container, false)
    }
    /**
     * Casts activityContext to ANContainerActivity, so it throws a ClassCastException if the
     * fragment is hosted by any other activity.
     */
    fun setHeader() {
        activityContext.findViewById<View>(R.id.header_container).visibility = View.VISIBLE
        activityContext.findViewById<View>(R.id.doted_menu).visibility = View.GONE
        (activityContext as ANContainerActivity).setHeaderName(activityContext.resources.getString(R.string.follwer_and_following))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }

    private fun initViews() {
        setupViewPager(requireView().findViewById(R.id.bookmarks_pager))
        // Must run after setupViewPager has set the adapter, because the tabs are created from the
        // adapter's pages and createTabIcons then fetches tabs 0 and 1 with !!.
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).setupWithViewPager(requireView().findViewById(R.id.bookmarks_pager))
        createTabIcons()
        tabListener()
    }

    //Tab set icon and text
    private fun createTabIcons() {
        //Tab 1
        val tabOne = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val txt1 = tabOne.findViewById<TextView>(R.id.tab_text)
        txt1.text = activityContext.resources.getString(R.string.profile_settings_followers)
        // Tab one starts in the selected color because the pager opens on item 0; tab two keeps
        // the layout's default color until the listener recolors it.
        txt1.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.customView = tabOne
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
        //Tab 2
        val tabTwo = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val txt2 = tabTwo.findViewById<TextView>(R.id.tab_text)
        txt2.text = activityContext.resources.getString(R.string.profile_settings_following)
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).getTabAt(1)!!.customView = tabTwo
    }

    private fun tabListener() {
        requireView().findViewById<TabLayout>(R.id.bookmarks_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The cast expects the tab_layout root to be a LinearLayout whose first child is
                // the text; changing that layout breaks both callbacks.
                val tv = (tab.customView as LinearLayout?)!!.getChildAt(0) as TextView
                tv.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                // Only the text color is reset on unselect, so a tab keeps its left or right
                // background after losing selection.
                when(tab.position){
                    0 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                    }
                    1 ->{
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tv = (tab.customView as LinearLayout?)!!.getChildAt(0) as TextView
                tv.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupViewPager(bookmarks_pager: ViewPager?) {
        val reward = ANFollowersListFragment()
        val post = ANFollowingsListFragment()
        anViewPagerAdapter = ANViewPagerAdapter(activityContext.supportFragmentManager)
        // Page 0 is the followers list and page 1 the followings list; the titles passed here are
        // not what the tabs display, because createTabIcons gives each tab its own custom view.
        anViewPagerAdapter!!.addFrag(reward, activityContext.resources.getString(R.string.reward))
        anViewPagerAdapter!!.addFrag(post, activityContext.resources.getString(R.string.post))
        bookmarks_pager!!.adapter = anViewPagerAdapter
        // The page listener is attached only after this line, so the initial page gets no load
        // call from it.
        bookmarks_pager.currentItem = 0
        bookmarks_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Runs 100 ms later on the pager's message queue; the fragment at that position
                // loads with true only when its isLoaded flag is false.
                bookmarks_pager.postDelayed({
                    val fragment = anViewPagerAdapter?.getItem(position)
                    if (fragment != null) {
                        if (fragment is ANFollowersListFragment){
                            if (!fragment.isLoaded){
                                fragment.getFollowers(true)
                            }
                        }else if (fragment is ANFollowingsListFragment){
                            if (!fragment.isLoaded){
                                fragment.getFollowing(true)
                            }
                        }
                    }
                }, 100)
            }
        })
    }

    private fun setListeners() {
    }
}
