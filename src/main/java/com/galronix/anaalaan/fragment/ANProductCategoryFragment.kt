/*
 * Loads the product category list from the server and builds one ANShoppingFragment page per
 * category in a ViewPager, with a matching TabLayout tab for each. A successful response goes to
 * setupViewPager, which creates the adapter, loads the first page, attaches the page listener and
 * then builds the tabs and their listener. Swiping a page and tapping a tab both lead to
 * setSelected, which stores the position in selectedPosition and, after a delay, moves both the
 * tab strip and the pager. reloadTab and showFilterDialog read that stored position.
 */
package com.galronix.anaalaan.fragment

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
import com.galronix.anaalaan.adapter.ANProductViewPagerAdapter
import com.galronix.anaalaan.api.ANApiConstants
import com.galronix.anaalaan.api.ANRetrofitClient
import com.galronix.anaalaan.api.response.ANProductCategoryReasonse
import com.galronix.anaalaan.models.ANCatNameData
import com.galronix.anaalaan.utils.ANUtils
import com.google.android.material.tabs.TabLayout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class ANProductCategoryFragment : ANBaseFragment() {

    /**
     * Found in onCreateView; getProductCategory dereferences it with !!, so it must be set before
     * the request starts.
     */
    var viewpager_product_categories: ViewPager? = null
    private var rewardCategoryId: Int = 0
    /**
     * Updated at once by setSelected, before the delayed tab and page change runs, so reloadTab
     * may act on a page the pager has not reached yet.
     */
    private var selectedPosition: Int = 0
    /**
     * Stays null until the first successful category response, and is replaced with a new adapter
     * on every setupViewPager call.
     */
    var pagerAdapter: ANProductViewPagerAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_product_category, container, false)
        viewpager_product_categories = view.findViewById<View>(R.id.viewpager_product_categories) as ViewPager
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setListeners()
    }


    private fun initViews() {
        getProductCategory()
    }

    /**
     * Asks the ShoppingFragment at the stored position to fetch its products again; the adapter
     * must already be built.
     */
    fun reloadTab() {
        val fragment = pagerAdapter?.getItem(selectedPosition) as ANShoppingFragment
        fragment.getProductData(true)
    }


    /**
     * Page order follows list order, so tab index equals page index: for categories [A, B, C],
     * page 1 gets B's id and tab 1 shows B's name.
     */
    private fun setupViewPager(it: List<ANCatNameData>) {
        val fragments: ArrayList<Fragment> = ArrayList()

        if (pagerAdapter != null) {
            pagerAdapter = ANProductViewPagerAdapter(childFragmentManager, fragments)
        } else {
            // On the first build, the method returns without creating pages if the fragment is no
            // longer attached.
            if (!isAdded)
                return
            pagerAdapter = ANProductViewPagerAdapter(childFragmentManager, fragments)
        }

        for (categoryData in it) {

            //Adding data to the Fragment
            var shoppingFragment = ANShoppingFragment()
            val args = Bundle()
            // Each page receives its category id in its arguments under this key.
            args.putString("PRODUCT_CATEGORY_ID", categoryData.id)
            shoppingFragment.arguments = args
            pagerAdapter?.addFrag(shoppingFragment)
        }
        viewpager_product_categories?.adapter = pagerAdapter

        // The first page loads its products here, since onPageSelected does not fire for the
        // initial page. This is skipped when the category list is empty.
        if (it.isNotEmpty()) {
            val fragment = pagerAdapter?.getItem(0) as ANShoppingFragment
            fragment.getProductData(true)
        }

        //Attach the page change listener
        viewpager_product_categories?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Select the matching tab and reload the selected page's products
                viewpager_product_categories!!.postDelayed(object : Runnable {
                    override fun run() {
                        setSelected(position)
                        (pagerAdapter?.getItem(position) as? ANShoppingFragment)?.getProductData(true)
                    }

                }, 100)
            }
        })
        // Tabs are built after the pager and its listener are in place, and setSubTabListener is
        // attached after all tabs exist.
        createSubTabIcons(it)
        setSubTabListener()
    }

    private fun setSubTabListener() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.product_category_tab)
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The custom view is cast to a LinearLayout whose first child is the tab text, so
            // R.layout.tab_layout has to keep that structure.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabCustomView = tab.customView as LinearLayout
                val textView = tabCustomView.getChildAt(0) as TextView
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.white))
                //Open the respective PAge
                setSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabCustomView = tab.customView as LinearLayout
                val textView = tabCustomView.getChildAt(0) as TextView
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_light))
                textView.setTypeface(Typeface.DEFAULT_BOLD)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * The posted selection of tab 0 runs only after this loop and setSubTabListener have finished,
     * because both run synchronously before the Handler fires.
     */
    private fun createSubTabIcons(rewardCategories: List<ANCatNameData>) {
        Handler().postDelayed({
            val tabLayout = view?.findViewById<TabLayout>(R.id.product_category_tab)
            tabLayout?.getTabAt(0)?.select()
        }, 100)
        var index = 0
        for (category in rewardCategories) {
            val tabCustomView = LayoutInflater.from(activityContext).inflate(R.layout.tab_layout, null)
            val textView = tabCustomView.findViewById<View>(R.id.tab_text) as TextView

            // The mode depends on the total category count: 5 categories give a scrollable strip
            // and 3 give fixed, evenly spread tabs.
            if (rewardCategories.size >= 4) {
                requireView().findViewById<TabLayout>(R.id.product_category_tab)!!.tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                requireView().findViewById<TabLayout>(R.id.product_category_tab)!!.tabMode = TabLayout.MODE_FIXED
            }

            textView.textSize = 13f
            // Only the first tab starts white, which matches the page that setupViewPager loads
            // first.
            if (index == 0) {
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.white))
            } else {
                textView.setTextColor(ANUtils.getColor(activityContext, R.color.text_color_light))
            }
            textView.text = category.name
            val tab = requireView().findViewById<TabLayout>(R.id.product_category_tab)!!.newTab()
            requireView().findViewById<TabLayout>(R.id.product_category_tab)!!.addTab(tab)
            tab.customView = tabCustomView
            index++
        }
    }

    /**
     * The stored position changes at once. After 100 ms, the tab is selected and the pager scrolls
     * there with animation; if the view is gone by then, the lookup yields null and nothing moves.
     */
    fun setSelected(position: Int) {
        Handler().postDelayed({
            val tabLayout = view?.findViewById<TabLayout>(R.id.product_category_tab)
            tabLayout?.getTabAt(position)?.select()
            viewpager_product_categories?.setCurrentItem(position, true)
        }, 100)

        selectedPosition = position
    }


    private fun getProductCategory() {
        // Clears any earlier pages before the request starts.
        pagerAdapter?.clearData()
        // Stops the pager from saving and restoring its own state, so it is rebuilt only from this
        // response.
        viewpager_product_categories!!.isSaveEnabled = false
        requestDidStart()
        ANRetrofitClient.create(activityContext).getProductCategory().enqueue(object : Callback<ANProductCategoryReasonse> {
            override fun onResponse(call: Call<ANProductCategoryReasonse>, response: Response<ANProductCategoryReasonse>) {
                val body = response.body()
                // The progress indicator is hidden before the body is checked. A null body, such
                // as a non-2xx reply, ends here with no message.
                requestDidFinish()
                body?.let {
                    when (it.statusCode) {
                        ANApiConstants.SUCCESS_CODE -> {
                            // The reply can arrive after the fragment is detached or its view is
                            // destroyed; returning here avoids touching missing views.
                            if (!isAdded || view == null) return
                            val productCategory = body.data
                            productCategory?.let {
                                // A present data object must carry a non-null category list, or
                                // the !! throws.
                                setupViewPager(it.categories!!)
                            }
                        }
                        ANApiConstants.SESSION_OUT_CODE -> (activityContext as ANBaseActivity).logout()
                        else -> showToast(body.message)
                    }
                }

            }

            // On a network or parsing failure, the progress indicator is hidden and the error text
            // is shown.
            override fun onFailure(call: Call<ANProductCategoryReasonse>, t: Throwable) {
                requestDidFinish()
                showToast(t.localizedMessage)
            }
        })
    }

    fun showFilterDialog() {
        val fragment = pagerAdapter?.getItem(selectedPosition) as ANShoppingFragment
    }

    private fun setListeners() {
    }

}
