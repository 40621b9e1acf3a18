/*
 * Shows a three-tab rewards header and swaps a child ANRewardsSubcategoryFragment into
 * fragment_holder whenever a tab is selected, mapping tab positions 0, 1 and 2 to category ids 1,
 * 2 and 3. initViews builds and styles the tabs, attaches the selection listener, loads category 1
 * directly and logs the screen view. The listener restyles the selected and unselected tab text
 * and sets the selected tab's background, then replaces the child. refresh and setFilterIconDialog
 * forward to whatever child currently occupies the holder.
 */
package com.galronix.anaalaan.fragment.rewards

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galronix.anaalaan.R
import com.galronix.anaalaan.analytics.ANFireBaseAnalytics
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_rewards.*

class ANRewardsFragment : ANBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rewards, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic view references used by initViews only resolve once the view exists, so
        // setup runs here rather than in onCreateView.
        initViews()
    }

    // Tabs must exist before the listener is attached, and category 1 is loaded by hand to match
    // the first tab, which createMainTabIcons already styles as selected.
    private fun initViews() {
        createMainTabIcons()
        mainTabListener()
        initRewardsSubcategoryFragment(1)
        ANFireBaseAnalytics.trackScreen(activityContext, "rewards")
    }

    fun refresh() {
        // Only a subcategory fragment is told to reload; any other child in the holder is left as
        // is.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_holder) as ANBaseFragment
        if (fragment is ANRewardsSubcategoryFragment) {
            fragment.reloadTab()
        }
    }

    private fun createMainTabIcons() {
        main_reward_category_tab.addTab(main_reward_category_tab.newTab())
        main_reward_category_tab.addTab(main_reward_category_tab.newTab())
        main_reward_category_tab.addTab(main_reward_category_tab.newTab())

        // The first tab gets bold theme-colored text and the left-edge background up front,
        // because the listener is not yet attached to style it.
        val tabView1 = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val title1: TextView = tabView1.findViewById(R.id.tab_text)
        title1.text = getString(R.string.vouchers)
        title1.typeface = Typeface.DEFAULT_BOLD
        title1.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
        main_reward_category_tab.getTabAt(0)!!.customView = tabView1
        main_reward_category_tab.getTabAt(0)!!.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)

        val tabView2 = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val title2: TextView = tabView2.findViewById(R.id.tab_text)
        title2.text = getString(R.string.offers)
        main_reward_category_tab.getTabAt(1)!!.customView = tabView2

        // Widen the middle tab
        val tabStrip = main_reward_category_tab.getChildAt(0) as LinearLayout
        // The TabLayout's first child holds one view per tab, so index 1 is the Offers tab; its
        // weight of 1.5 is set against the other tabs' weights.
        val tabVal = tabStrip.getChildAt(1) as LinearLayout
        val layoutParams = tabVal.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1.5f
        tabVal.layoutParams = layoutParams

        val tabView3 = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
        val title3: TextView = tabView3.findViewById(R.id.tab_text)
        title3.text = getString(R.string.tickets)
        main_reward_category_tab.getTabAt(2)!!.customView = tabView3
        
        // Select the first tab once the tab layout has been laid out
        main_reward_category_tab?.post(Runnable {

            main_reward_category_tab?.getTabAt(0)?.select()

        })    }

    private fun mainTabListener() {
        main_reward_category_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // tab_layout's root must be a LinearLayout whose first child is the title
                // TextView, or these casts fail.
                val linearLayout = tab.customView as LinearLayout?
                val textView = linearLayout!!.getChildAt(0) as TextView
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.theme_color))
                textView.typeface = Typeface.DEFAULT_BOLD
                // Position picks both the background and the category, e.g. tab 1 gets the plain
                // middle selector and loads category 2; tab 2 gets the right-edge selector and
                // category 3.
                when (tab.position) {
                    0 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_left_only)
                        initRewardsSubcategoryFragment(1)
                    }

                    1 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector)
                        initRewardsSubcategoryFragment(2)
                    }

                    2 -> {
                        tab.customView?.setBackgroundResource(R.drawable.home_tab_color_selector_right_only)
                        initRewardsSubcategoryFragment(3)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Undoes the selected styling: hint color and normal typeface.
                val text = tab.customView as LinearLayout?
                val textView = text!!.getChildAt(0) as TextView
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_hint))
                textView.typeface = Typeface.DEFAULT
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    fun initRewardsSubcategoryFragment(categoryid: Int) {
        val childFrag = childFragmentManager.beginTransaction()
        val bundle = Bundle()
        // The child reads its category from this "REWARD_CATEGORY_ID" argument.
        bundle.putInt("REWARD_CATEGORY_ID", categoryid)
        val anRewardsSubcategoryFragment = ANRewardsSubcategoryFragment()
        anRewardsSubcategoryFragment.arguments = bundle
        // Each switch replaces the shown category and is not added to the back stack, so the
        // content stays in step with the selected tab.
        childFrag.replace(R.id.fragment_holder, anRewardsSubcategoryFragment, "ANRewardsSubcategoryFragment").commit()
    }


    // Shows the filter dialog of the current subcategory fragment
    fun setFilterIconDialog() {
        // When the holder is empty, as? yields null, so the is check fails and no dialog is shown.
        val fragment = childFragmentManager.findFragmentById(R.id.fragment_holder) as? ANBaseFragment
        if (fragment is ANRewardsSubcategoryFragment) fragment.showFilterDialog()
    }
}
