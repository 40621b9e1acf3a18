package com.galronix.anaalaan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One page per product category. clearData empties the pages before the categories are fetched
 * again.
 */
class ANProductViewPagerAdapter(fragmentManager: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentStatePagerAdapter(fragmentManager) {

    fun addFrag(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun clearData() {
        fragments.clear()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    // Pages are dropped and rebuilt after clearData instead of being kept by position.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
