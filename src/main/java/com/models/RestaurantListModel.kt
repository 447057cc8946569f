/*
 * Describes, for Gson, the JSON of a restaurant list: a wrapper with a status flag, a response
 * string and a list of restaurant entries. Each field is bound by @SerializedName, so Kotlin names
 * may differ from the JSON keys.
 */
package com.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a parameterless constructor; keys missing from the
 * JSON keep these values, but list entries may still be null.
 */
data class RestaurantListModel(
    @SerializedName("data")
    val `data`: ArrayList<Data?> = arrayListOf(),
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
){
    /**
     * Coordinates, ratings and prices stay strings and need converting before arithmetic; foodType
     * elements are untyped, so Gson picks their runtime types. Only is_favorite is mutable, so it
     * can change on an existing entry.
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
        @SerializedName("available_status")
        val available_status: String = "",
        @SerializedName("availability_status")
        val availability_status: String = "",
        @SerializedName("city")
        val city: String = "",
        @SerializedName("contact_number")
        val contactNumber: String = "",
        @SerializedName("cost_for_two")
        val costForTwo: String = "",
        @SerializedName("dietary_type")
        val dietaryType: ArrayList<String> = arrayListOf(),
        @SerializedName("food_type")
        val foodType: ArrayList<Any> = arrayListOf(),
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
        @SerializedName("opening_hours")
        val openingHours: ArrayList<String> = arrayListOf(),
        @SerializedName("rating_count")
        val ratingCount: String = "",
        @SerializedName("ratings")
        val ratings: String = "",
        @SerializedName("state")
        val state: String = "",
        @SerializedName("is_favorite")
        var is_favorite: Int =0
    )
}
