/*
 * Supplies a ViewPager with one ItemListFragment per menu category, titled by the category name.
 * Each fragment is built from its category's items plus the restaurantId, id and cart_res given at
 * construction.
 */
package com.meldeto

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zalnevan.ItemListFragment
import com.models.RestaurantMenuModel

class ItemsPagerAdapter(fm: FragmentManager, private val menu: ArrayList<RestaurantMenuModel.Data>, val restaurantId: String, var id: String = "0", var cart_res: String = "0") : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {

        return ItemListFragment.newInstance(menu[position].catData, restaurantId, id, cart_res)
    }

    override fun getCount(): Int {
        return menu.size

    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menu[position].categoryName
    }


    /**
     * POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

}
