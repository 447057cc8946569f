/*
 * Models a rating response wrapping one Data entry whose ids, comments and delivery and food
 * ratings are all strings.
 */
package com.models

data class RestaurantRating(
    val `data`:Data = Data(),
    val message: String = "",
    val response: String = "",
    val status: Boolean = false,
    ) {
    data class Data(
        val comments: String = "",
        val customer_id: String = "",
        val delivery_rating: String = "",
        val food_rating: String = "",
        val order_id: String = ""
    )
}
