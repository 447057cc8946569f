/*
 * Supplies four pages about one restaurant to a ViewPager: about, offers, reviews and photos, in
 * that order. getItem and getPageTitle map positions the same way, and position 0 or any other
 * unmatched value falls to the about page. The offers, reviews and photos fragments get only the
 * restaurant id. The about fragment receives several fields read from the
 * RestaurantDetailModel.Data given at construction.
 */
package com.meldeto

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zalnevan.RestAboutFragment
import com.zalnevan.RestOffersFragment
import com.zalnevan.RestPhotosFragment
import com.zalnevan.RestReviewFragment
import com.galdavo.R
import com.models.RestaurantDetailModel

class RestInfoPagerAdapter(
        private val context: Context,
        fm: FragmentManager,
        val restaurant: RestaurantDetailModel.Data
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * A new fragment is built each time the pager asks for one, so all page data has to pass
     * through newInstance.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        1 -> {
            RestOffersFragment.newInstance(restaurant.id)
        }
        2 -> {
            RestReviewFragment.newInstance(restaurant.id)
        }
        3 -> {
            RestPhotosFragment.newInstance(restaurant.id)
        }
        else -> {
            RestAboutFragment.newInstance(restaurant.aboutRestaurant,
                    restaurant.foodType,
                    restaurant.opening_hours_all,
                    restaurant.latitude, restaurant.longitude, restaurant.logoImage, restaurant.awayFromMe,restaurant.openingHours)
        }
    }

    /**
     * This count must agree with the branches above. A larger count would add extra about pages,
     * because the else branches catch every other position.
     */
    override fun getCount(): Int = 4

    override fun getPageTitle(position: Int): CharSequence? =
            when (position) {
                1 -> {
                    context.getString(R.string.offers)
                }
                2 -> {
                    context.getString(R.string.reviews)
                }
                3 -> {
                    context.getString(R.string.photos)
                }
                else -> {
                    context.getString(R.string.about_restaurant)
                }
            }
}
