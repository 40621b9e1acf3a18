/*
 * Builds a two-tab search screen: a ViewPager with a users page and a posts page, linked to a
 * TabLayout whose tabs get custom views. onViewCreated runs the setup through initViews. That
 * setup must give the pager its adapter before the TabLayout is linked, because linking creates
 * the tabs that createTabIcons then restyles by index 0 and 1. A selection listener swaps text
 * color, weight and background as the selected tab changes. setHeader separately fills the shared
 * header views in the host activity.
 */
package com.galronix.anaalaan.fragment.search

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANUtils
import com.galronix.anaalaan.views.ANHelveticaNeueBoldTextView
import com.google.android.material.tabs.TabLayout

class ANSearchFragment : ANBaseFragment() {

    /**
     * Holds the adapter built in setupViewPager; the page-selected callback reads pages back from
     * it by position.
     */
    private var anViewPagerAdapter: ANViewPagerAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setListeners()
    }


    private fun initViews(){
        // The adapter is set here first so that setupWithViewPager on the next line can create one
        // tab per page; with no tabs, getTabAt in createTabIcons would return null and its !!
        // would throw.
        setupViewPager(requireView().findViewById(R.id.search_pager))
        requireView().findViewById<TabLayout>(R.id.search_tab).setupWithViewPager(requireView().findViewById(R.id.search_pager))
        createTabIcons()
        tabListener()
        ANFireBaseAnalytics.trackScreen(activityContext, "search")
    }

    /**
     * Looks up views in the host activity's layout, not this fragment's. It shows the header,
     * hides the dotted menu, and sets the search title and icon. The first two lookups are used
     * directly, while the title and icon lookups go through ?. and are simply skipped if absent.
     */
    fun setHeader() {
        val headerView = activityContext.findViewById<View>(R.id.header_container)
        headerView.visibility = View.VISIBLE

        val menuView = activityContext.findViewById<View>(R.id.doted_menu)
        menuView.visibility = View.GONE
        activityContext.findViewById<ANHelveticaNeueBoldTextView>(R.id.header_text)?.text = getString(R.string.slider_search)
        activityContext.findViewById<ImageView>(R.id.page_logo_icon)?.background = ANUtils.getDrawable(activityContext, R.drawable.slider_search_icon)
    }

    private fun createTabIcons(){
        // The first tab starts styled as selected (bold, theme color, left background). The pager
        // opens on item 0, and the selection listener is attached only afterwards, so it never
        // runs for this starting state.
        val view = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val textView = view.findViewById<View>(R.id.tab_text) as TextView
        textView.text = getString(R.string.text_users)
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
        requireView().findViewById<TabLayout>(R.id.search_tab).getTabAt(0)!!.customView = view
        requireView().findViewById<TabLayout>(R.id.search_tab).getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)

        // The second tab keeps the layout's default text style until the listener first unselects
        // it, which gives it the hint color and plain weight.
        val view1 = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        (view1.findViewById<View>(R.id.tab_text) as TextView).text = activityContext.resources.getString(R.string.post)
        requireView().findViewById<TabLayout>(R.id.search_tab).getTabAt(1)!!.customView = view1

    }


    private fun tabListener(){
        requireView().findViewById<TabLayout>(R.id.search_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Assumes each custom view is the LinearLayout root of tab_layout with the
                // TextView as its first child; any other tab layout would make these casts throw.
                val tv = (tab.customView as LinearLayout).getChildAt(0) as TextView
                tv.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
                tv.typeface = Typeface.DEFAULT
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val tv = (tab.customView as LinearLayout).getChildAt(0) as TextView
                tv.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                tv.typeface = Typeface.DEFAULT_BOLD

                // Position 0 gets the left-only background and 1 the right-only one; any other
                // position keeps whatever background it had, and onTabUnselected never changes
                // backgrounds.
                when(tab.position){
                    0 ->{
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                    }
                    1 ->{
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                    }
                }
            }
        })
    }

    private fun setupViewPager(viewPager: ViewPager){
        // Uses the activity's fragment manager, so both pages are managed there rather than by
        // this fragment's child manager.
        anViewPagerAdapter = ANViewPagerAdapter(activityContext.supportFragmentManager)
        // The order of addFrag calls sets the page order: index 0 is users and index 1 is posts.
        // This matches the titles and indexes used in createTabIcons and onTabSelected.
        anViewPagerAdapter?.addFrag(ANSearchUsersFragment(), activityContext.resources.getString(R.string.text_users))
        anViewPagerAdapter?.addFrag(ANSearchPostsFragment(), activityContext.resources.getString(R.string.post))

        requireView().findViewById<ViewPager>(R.id.search_pager).adapter = anViewPagerAdapter
        // Starts on the users page, which is the tab that createTabIcons styles as selected.
        requireView().findViewById<ViewPager>(R.id.search_pager).currentItem = 0
        requireView().findViewById<ViewPager>(R.id.search_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Short delay so the page switch settles before the selected fragment is notified
                requireView().findViewById<ViewPager>(R.id.search_pager).postDelayed({
                    // Runs after the 100 ms delay and reads the page for the selected position
                    // from the adapter.
                    val fragment = anViewPagerAdapter?.getItem(position)
                    if (fragment != null) {
                        when (fragment) {
                            is ANSearchUsersFragment -> {
                                (fragment as ANSearchUsersFragment).isLoaded
                            }
                            is ANSearchPostsFragment -> {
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
