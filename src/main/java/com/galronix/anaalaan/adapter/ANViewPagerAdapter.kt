package com.galronix.anaalaan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages are the stored fragment instances, so callers reach a page's fragment through getItem.
 * A list given to the constructor is the adapter's own list, and addFrag appends to it.
 */
class ANViewPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragments: MutableList<Fragment> = ArrayList()
) : FragmentStatePagerAdapter(fragmentManager) {
    private val titles = ArrayList<String?>()

    fun addFrag(fragment: Fragment, title: String? = null) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
