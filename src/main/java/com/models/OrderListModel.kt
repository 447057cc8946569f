/*
 * Describes an order-list response as value types, where a status flag and message wrap a list of
 * orders, each with cart items and restaurant details.
 */
package com.models

import java.io.Serializable
import java.util.ArrayList

data class OrderListModel(
    val data: ArrayList<Data> = ArrayList(),
    val message: String = "",
    val response: String = "",
    val status: Boolean = false
) : Serializable {
    /**
     * Every field has a default, so Data() gives an order with no items; it serializes only
     * because CartItem and RestaurantDetails are Serializable too.
     */
    data class Data(
        val cart_items: ArrayList<CartItem> = ArrayList(),
        val order_id: String = "",
        val address: String = "",
        val is_current:Int = 0,
        val delivery_address_type: String = "",
        val delivery_address: String = "",
        val order_status: String = "",
        val delivery_type: String = "",
        val status_id: Int = 0,
        val created_date: String = "",
        val total: String = "",
        val order_date: String = "",
        val restaurant_details: RestaurantDetails = RestaurantDetails()
    ) : Serializable

        /**
         * CartItem is nested in OrderListModel, not Data, so it is written
         * OrderListModel.CartItem; price and qty are strings.
         */
        data class CartItem(
        val image: String = "",
        val item_id: String = "",
        val item_name: String = "",
        val notes: String = "",
        val price: String = "",
        val qty: String = "",
        val dish_rating: String = "",
    ) : Serializable

    data class RestaurantDetails(
        val about_restaurant: String = "",
        val id: String = "",
        val logo_image: String = "",
        val name: String = ""
    ) : Serializable
}
