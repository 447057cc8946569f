/*
 * Holds an order's delivery address plus message, response text and status flag; every property
 * has an empty or false default.
 */
package com.models

data class OrderAddressModel(
    val `data`: Data = Data(),
    val message: String = "",
    val response: String = "",
    val status: Boolean = false
) {
    /**
     * Coordinates stay strings, not numbers.
     */
    data class Data(
        val available_status: String = "",
        val deliver_mobile: String = "",
        val delivery_address: String = "",
        val delivery_address_type: String = "",
        val delivery_landmark: String = "",
        val delivery_latitude: String = "",
        val delivery_longitude: String = ""
    )
}
