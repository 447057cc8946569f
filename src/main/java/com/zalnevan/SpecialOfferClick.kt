/*
 * Each Offer passed to this function value goes to fragment.getOfferRestaurant.
 */
package com.zalnevan

import com.models.HomeModel

class SpecialOfferClick(val fragment: HomeFragment) : (HomeModel.Offer) -> Unit {

    override fun invoke(it: HomeModel.Offer) {
        fragment.getOfferRestaurant(it)
    }
}
