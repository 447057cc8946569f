/*
 * Holds a status flag, offset, total count and a list of entries, each wrapping a list of item
 * records.
 */
package com.models

import java.util.ArrayList

/**
 * All properties have defaults, so a no-argument instance has empty lists, never null.
 */
data class FeaturedDishModel(
    val `data`: ArrayList<Data> = arrayListOf(),
    val offset: Int = 0,
    val response: String = "",
    val status: Boolean = false,
    val total_count: Int = 0
) {
    data class Data(
        val cat_data: ArrayList<CatData> = arrayListOf()
    )

    /**
     * Numeric values such as price and rating are strings and need parsing before use as numbers.
     */
    data class CatData(
        val restaurant_id: String = "",
        val description: String = "",
        val discount_amount: String = "",
        val discount_percentage: String = "",
        val discount_type: String = "",
        val food_dish_type: String = "",
        val food_dish_type_name: String = "",
        val image: String = "",
        val item_id: String = "",
        val item_name: String = "",
        val price: String = "",
        val rating: String = "",
        val tag: String = ""
    )
}
