/*
 * Holds one dish record with every field but is_featured stored as text, including price, rating
 * and discounts; is_featured is typed Any, so reading it needs a runtime type check.
 */
package com.models

data class Dish(
    val description: String,
    val discount_amount: String,
    val discount_percentage: String,
    val discount_type: String,
    val food_dish_type: String,
    val food_dish_type_name: String,
    val image: String,
    val is_featured: Any,
    val item_id: String,
    val item_name: String,
    val price: String,
    val rating: String,
    val tag: String
)
