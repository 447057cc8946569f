/*
 * Holds a mutable item count plus fixed flags for ratings and offers.
 */
package com.models

data class FoodItemModel(
    var itemCounts: Int = 0,
    val hasRatings: Boolean = false,
    val hasOffers: Boolean = false
)
