/*
 * Holds a page of restaurant records along with the offset, total count, status flag and response
 * text that come with it. Every property has a default, so an instance can be built with any
 * subset of fields, or with none.
 */
package com.models

/**
 * The data list is a read-only reference, but its ArrayList contents can still be changed in
 * place.
 */
data class ViewAllResModel(
    val data: ArrayList<Data> = ArrayList(),
    val offset: Int = 0,
    val response: String = "",
    val status: Boolean = false,
    val total_count: Int = 0
) {
    /**
     * Only opening_hours can be reassigned. Coordinates, costs, distance and ratings are stored as
     * strings, so any arithmetic on them needs parsing first.
     */
    data class Data(
        val about_restaurant: String = "",
        val address: String = "",
        val avg_est_delivery_time: String = "",
        val away_from_me: String = "",
        val banner_image: String = "",
        val city: String = "",
        val contact_number: String = "",
        val cost_for_two: String = "",
        val email: String = "",
        val id: String = "",
        val is_favorite: Int = 0,
        val latitude: String = "",
        val logo_image: String = "",
        val longitude: String = "",
        val available_status: String = "",
        val availability_status: String = "",
        val minimum_order_value: String = "",
        val name: String = "",
        var opening_hours: ArrayList<String> = ArrayList(),
        val rating_count: String = "",
        val ratings: String = "",
        val state: String = ""
    )
}
