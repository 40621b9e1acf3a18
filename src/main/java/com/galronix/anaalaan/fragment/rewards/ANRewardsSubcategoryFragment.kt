/*
 * Loads the reward categories from the server and turns each one into a tab plus a pager page
 * holding an ANRewardsListFragment for the category id passed in the arguments. The request starts
 * in onViewCreated. On success it calls setupViewPager, which builds the pages, hooks the page
 * listener, creates the tabs and only then attaches the tab listener. Tab taps and page swipes
 * both end in setSelected, which records selectedPosition at once and moves both widgets after a
 * 100 ms delay. reloadTab and showFilterDialog act on the page at selectedPosition.
 */
package com.galronix.anaalaan.fragment.rewards

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galronix.anaalaan.R
import com.galronix.anaalaan.activity.ANBaseActivity
import com.galronix.anaalaan.adapter.ANViewPagerAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.rewards.ANRewardCategoriesResponse
import com.galronix.anaalaan.fragment.ANBaseFragment
import com.galronix.anaalaan.fragment.post.ANRewardsListFragment
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_reward_sub_category.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ANRewardsSubcategoryFragment : ANBaseFragment() {

  /**
   * Stays 0 when there are no arguments or no REWARD_CATEGORY_ID key, and is copied into every
   * page's arguments.
   */
  private var rewardCategoryId: Int = 0

  var pagerAdapter: ANViewPagerAdapter? = null

  /**
   * setSelected updates this before its delayed UI move, so reloadTab and showFilterDialog see the
   * new position right away.
   */
  private var selectedPosition: Int = 0

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_reward_sub_category, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val args = arguments
    if (args != null) {
      rewardCategoryId = args.getInt("REWARD_CATEGORY_ID")
    }
    initViews()
    setListeners()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the adapter lets the next onViewCreated build a fresh one instead of appending
    // pages to the old list.
    pagerAdapter = null
  }

  private fun initViews() {
    getRewardsSubCategory()
  }

  /**
   * Asks the current page to reload its rewards, so the page at selectedPosition must be an
   * ANRewardsListFragment.
   */
  fun reloadTab() {
    (pagerAdapter?.getItem(selectedPosition) as ANRewardsListFragment).getRewards(true)
  }

  private fun setupViewPager(it: List<ANRewardCategoriesResponse.RewardCategories>) {
    val fragments: MutableList<Fragment> = ArrayList()
    // The adapter is built once per view. A later call adds its pages after the existing ones instead
    // of replacing them.
    if (pagerAdapter == null) {
      // childFragmentManager can't be used on a detached fragment, so setup stops here and no
      // adapter is created.
      if (this.isAdded.not()) {
        return
      }
      pagerAdapter = ANViewPagerAdapter(childFragmentManager, fragments)
    }
    for (categories in it) {
      val fragment = ANRewardsListFragment()
      val bundle = Bundle()
      bundle.putInt("REWARD_CATEGORY_ID", rewardCategoryId)
      bundle.putInt("REWARD_SUB_CATEGORY_ID", categories.id)
      fragment.arguments = bundle
      pagerAdapter?.addFrag(fragment)
    }
    requireView().viewpager_reward_sub_categories?.adapter = pagerAdapter

    // Setting the adapter shows page 0 without an onPageSelected call, so the first page is loaded
    // directly here. An empty list loads nothing.
    if (it.isNotEmpty()) {
      (pagerAdapter?.getItem(0) as ANRewardsListFragment).getRewards(true)
    }

    requireView().viewpager_reward_sub_categories.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
          // The refresh runs 100 ms later, and setSelected adds its own 100 ms delay, so the tab
          // catches up about 200 ms after the swipe.
          requireView().viewpager_reward_sub_categories.postDelayed({
            setSelected(position)
            val fragment = pagerAdapter?.getItem(position)
            if (fragment is ANRewardsListFragment) {
              fragment.getRewards(true)
            }
          }, 100)
        }
      }
    )
    // The tabs are built before the tab listener is attached, so adding them doesn't run the
    // listener's color and selection code.
    createSubTabIcons(it)
    setSubTabListener()
  }

  private fun setSubTabListener() {
    requireView().main_reward_subcategory_tab.addOnTabSelectedListener(object :
      com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
        // Assumes the tab_layout root is a LinearLayout whose first child is the tab_text label
        // set up in createSubTabIcons.
        val layout = tab.customView as LinearLayout
        val tabTextView = layout.getChildAt(0) as TextView
        tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_light))
        tabTextView.typeface = Typeface.DEFAULT_BOLD
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
        val layout = tab.customView as LinearLayout
        val tabTextView = layout.getChildAt(0) as TextView
        tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.white))
        // setSelected moves the pager to this tab, and the page listener then calls setSelected
        // again with the same position. Reselecting an already selected tab only reaches the empty
        // onTabReselected.
        setSelected(tab.position)
      }
    })
  }

  private fun createSubTabIcons(rewardCategories: List<ANRewardCategoriesResponse.RewardCategories>) {
    // Selecting tab 0 is delayed 100 ms so that the tabs added below exist first. view? skips it
    // if the view is gone by then.
    Handler().postDelayed({
      view?.main_reward_subcategory_tab?.getTabAt(0)?.select()
    }, 100)
    var count = 0
    for (categories in rewardCategories) {

      val tabView = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
      val tabTextView = tabView.findViewById<TextView>(R.id.tab_text)
      tabTextView.textSize = 12f
      // Only the first tab starts white, matching the tab selected above.
      if (count == 0) {
        tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.white))
      } else {
        tabTextView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_light))
      }
      tabTextView.text = categories.name
      tabTextView.typeface = Typeface.DEFAULT_BOLD
      requireView().main_reward_subcategory_tab.newTab()?.let {
        requireView().main_reward_subcategory_tab.addTab(it)
        it.customView = tabView
      }
      count++
    }
  }

  fun setSelected(position: Int) {
    // view? makes this a no-op if the view was destroyed during the delay.
    Handler().postDelayed({
      view?.main_reward_subcategory_tab?.getTabAt(position)?.select()
      view?.viewpager_reward_sub_categories?.setCurrentItem(position, true)
    }, 100)
    selectedPosition = position
  }

  private fun setListeners() {
  }

  private fun getRewardsSubCategory() {
    // Both callbacks call requestDidFinish, so each start is matched by one finish.
    requestDidStart()
    val service = ANRetrofitClient.create(activityContext)
    service.getRewardsCategory().enqueue(object : Callback<ANRewardCategoriesResponse> {
      override fun onFailure(call: Call<ANRewardCategoriesResponse>, t: Throwable) {
        requestDidFinish()
        showToast(t.localizedMessage)
      }

      override fun onResponse(
        call: Call<ANRewardCategoriesResponse>,
        response: Response<ANRewardCategoriesResponse>
      ) {
        // A null body, as for a non-2xx HTTP reply, ends the request without any message.
        val data = response.body()
        requestDidFinish()

        if (data != null) {
          // 10000 loads the categories, 30000 forces a logout, anything else shows the message
          when (data.statusCode) {
            ANApiConstants.SUCCESS_CODE -> {
              val rewardCategories = data.data?.categories
              if (rewardCategories != null) {
                setupViewPager(rewardCategories)
              }
            }

            ANApiConstants.SESSION_OUT_CODE -> {
              (activityContext as ANBaseActivity).logout()
            }

            else -> {
              showToast(data.message)
            }
          }
        }
      }
    })
  }

  /**
   * With the safe cast, this does nothing when there is no adapter or the page is of another type.
   */
  fun showFilterDialog() {
    (pagerAdapter?.getItem(selectedPosition) as? ANRewardsListFragment)?.showFilterDialog()
  }
}
