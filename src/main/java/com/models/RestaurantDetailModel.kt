/*
 * Describes the JSON reply to a restaurant detail request as read by Gson: an outer envelope holds
 * a text `response` and a `status` flag around one nested `Data` object of restaurant fields.
 * Every constructor parameter has a default, so Kotlin generates a no-argument constructor, and
 * Gson uses it; any key missing from the JSON keeps its default (empty string, false, empty list
 * or an empty `Data`).
 */
package com.models

import com.google.gson.annotations.SerializedName

/**
 * Only the `data`, `response` and `status` keys are mapped; any other top-level key is ignored.
 */
data class RestaurantDetailModel(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    /**
     * Numeric-looking values such as latitude, ratings and cost are kept as strings, so callers
     * must parse them. Elements of the `ArrayList<Any>` lists come back as Gson's generic values,
     * with objects as maps and numbers as doubles. `available_status` and `availability_status`
     * map to two separate keys.
     */
    data class Data(
        @SerializedName("about_restaurant")
        val aboutRestaurant: String = "",
        @SerializedName("address")
        val address: String = "",
        @SerializedName("avg_est_delivery_time")
        val avgEstDeliveryTime: String = "",
        @SerializedName("away_from_me")
        val awayFromMe: String = "",
        @SerializedName("banner_image")
        val bannerImage: String = "",
        @SerializedName("city")
        val city: String = "",
        @SerializedName("contact_number")
        val contactNumber: String = "",
        @SerializedName("cost_for_two")
        val costForTwo: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("latitude")
        val latitude: String = "",
        @SerializedName("logo_image")
        val logoImage: String = "",
        @SerializedName("longitude")
        val longitude: String = "",
        @SerializedName("minimum_order_value")
        val minimumOrderValue: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("rating_count")
        val ratingCount: String = "",
        @SerializedName("ratings")
        val ratings: String = "",
        @SerializedName("state")
        val state: String = "",
        @SerializedName("email")
        val email: String = "",
        @SerializedName("available_status")
        val available_status: String = "",
        @SerializedName("share_url")
        val share_url: String = "",
        @SerializedName("availability_status")
        val availability_status: String = "",
        @SerializedName("is_favorite")
        val is_favorite: String = "",
        @SerializedName("food_type")
        val foodType: ArrayList<String> = arrayListOf(),
        @SerializedName("dietary_type")
        val dietaryType: ArrayList<String> = arrayListOf(),
        @SerializedName("offer")
        val offer: ArrayList<Any> = arrayListOf(),
        @SerializedName("opening_hours")
        val openingHours: ArrayList<String> = arrayListOf(),

        @SerializedName("opening_hours_all")
        val opening_hours_all: ArrayList<String> = arrayListOf(),

        @SerializedName("photos")
        val photos: ArrayList<Any> = arrayListOf(),
        @SerializedName("review")
        val review: ArrayList<Any> = arrayListOf()
    )
}
