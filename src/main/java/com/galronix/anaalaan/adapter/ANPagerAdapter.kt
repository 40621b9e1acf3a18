/*
 * Feeds a ViewPager from the public fragments list, in list order, and the list size is the page
 * count. Callers must fill the list before the pager asks for pages. getItem returns the stored
 * instance instead of creating a new one.
 */
package com.galronix.anaalaan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ANPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {
    var isList: Boolean =false

    var fragments = ArrayList<Fragment>()


    override fun getItem(position: Int): Fragment {
        val fragment = fragments[position]
        setLayoutOrientationListener(fragment)
        return fragment
    }

    override fun getCount(): Int = fragments.size
    private fun setLayoutOrientationListener(fragment: Fragment) {
    }

    interface AdapterListener {
        fun getLayoutStatus(): Boolean
    }
}
