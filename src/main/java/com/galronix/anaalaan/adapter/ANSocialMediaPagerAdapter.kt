/*
 * Supplies fragments and tab titles for a three-page fragment pager. Position 0 shows valid
 * rewards and position 1 shows used rewards. Any other position falls back to valid rewards.
 */
package com.galronix.anaalaan.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galronix.anaalaan.fragment.ANMyRewardsUsedFragment
import com.galronix.anaalaan.fragment.ANMyRewardsValidFragment

class ANSocialMediaPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 ->return ANMyRewardsValidFragment()
            1 ->return ANMyRewardsUsedFragment()
            else -> return ANMyRewardsValidFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return "First Tab"
            1 -> {
                return "Second Tab"
            }
            else -> return "Third Tab"
        }
    }

    override fun getCount(): Int {
        // Fixed at three, so position 2 gets the fallback fragment with the title "Third Tab".
        return 3
    }
}
