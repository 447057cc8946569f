/*
 * Supplies three intro pages to a pager, one new fragment per position, and only the visible
 * fragment is resumed.
 */
package com.meldeto

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zalnevan.IntroFragment
import com.zalnevan.IntroFragment1
import com.zalnevan.IntroFragment2

class IntroPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {

        return when (position) {

            0 -> IntroFragment()
            1 -> IntroFragment1()
            2 -> IntroFragment2()
            else -> IntroFragment()

        }
    }

    override fun getCount(): Int {
        // Must match the three cases handled in getItem.
        return 3 // number of pages
    }

}
