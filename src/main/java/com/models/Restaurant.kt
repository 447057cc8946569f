/*
 * Holds one restaurant's details as read-only values; coordinates, ratings, costs and times stay
 * strings, so callers must parse them before doing arithmetic.
 */
package com.models

/**
 * Equality and copy span every property; food_type elements are untyped and need type checks
 * before use.
 */
data class Restaurant(
    val about_restaurant: String,
    val address: String,
    val avg_est_delivery_time: String,
    val away_from_me: String,
    val banner_image: String,
    val city: String,
    val contact_number: String,
    val cost_for_two: String,
    val dietary_type: List<String>,
    val email: String,
    val food_type: List<Any>,
    val id: String,
    val is_favorite: Int,
    val latitude: String,
    val logo_image: String,
    val longitude: String,
    val minimum_order_value: String,
    val name: String,
    val opening_hours: List<String>,
    val opening_hours_all: List<String>,
    val rating_count: String,
    val ratings: String,
    val state: String
)
