/*
 * Holds an offer-detail response as nested immutable values: an envelope with a status flag and
 * response text wraps one Data record, whose item list holds Item records.
 */
package com.models

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and missing
 * fields come out as empty strings, false, or empty objects rather than null.
 */
data class OfferDetailModel(
    val `data`: Data = Data(),
    val response: String = "",
    val status: Boolean = false
)
{
    /**
     * Dates, ids and the item list default to empty, so callers must check for empty values.
     */
    data class Data(
        val combo_offer_by: String = "",
        val coupon_code: String = "",
        val description: String = "",
        val discount_by: String = "",
        val discount_name: String = "",
        val id: String = "",
        val image: String = "",
        val item: List<Item> = ArrayList(),
        val offer_end_date: String = "",
        val offer_start_date: String = "",
        val offer_type: String = "",
        val user_group: String = ""
    )

    /**
     * Prices, discounts, ratings and the featured flag are kept as strings, so numeric use needs
     * parsing.
     */
    data class Item(
        val description: String = "",
        val discount_amount: String = "",
        val discount_percentage: String = "",
        val discount_type: String = "",
        val food_dish_type: String = "",
        val food_dish_type_name: String = "",
        val image: String = "",
        val is_featured: String = "",
        val item_id: String = "",
        val item_name: String = "",
        val price: String = "",
        val rating: String = "",
        val restaurant_id: String = "",
        val tag: String = ""
    )
}
