/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, with the page count
 * equal to the list size.
 */
package com.qb.battery.module.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MainPageAdapter(
    fm: FragmentManager, private val fragments: List<Fragment>,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {
    override fun getItem(position: Int): Fragment {
        // Throws for a position outside the list.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
