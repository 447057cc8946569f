/*
 * Maps a cart JSON response onto nested Kotlin data classes for Gson. CartModel holds a status
 * flag, message strings and a list of Data entries. Each Data entry carries one cart's items, its
 * restaurant details and a price breakdown, and RestaurantDetails nests a list of CatData entries.
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor, which lets
 * Gson keep these defaults for any key absent from the JSON.
 */
package com.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Top-level envelope. Because data defaults to an empty list, a missing key leaves an empty list
 * rather than null, and so does an empty JSON array.
 */
data class CartModel(
    @SerializedName("data")
    val `data`: ArrayList<Data> = ArrayList(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    /**
     * Amounts arrive in mixed types. Fields such as subtotal and total are Strings that callers
     * must parse, while cgst, sgst, coupon_discount and both delivery fee fields are Doubles.
     * delivery_fee and delivery_fees map two distinct JSON keys and are read independently.
     * credit_use and is_valid_address are Ints, not Booleans.
     */
    data class Data(
        @SerializedName("cart_items")
        val cartItems: ArrayList<CartItem> = ArrayList(),
        @SerializedName("order_id")
        val orderId: String = "",
        @SerializedName("restaurant_details")
        val restaurantDetails: RestaurantDetails = RestaurantDetails(),
        @SerializedName("subtotal")
        val subtotal: String = "",
        @SerializedName("total_saving")
        val total_saving: String = "",
        @SerializedName("original_price")
        val original_price: String = "",
        @SerializedName("discount_code")
        val discount_code: String = "",
        @SerializedName("cgst")
        val cgst: Double = 0.0,
        @SerializedName("sgst")
        val sgst: Double = 0.0,
        @SerializedName("total_tax")
        val total_tax: String = "",
        @SerializedName("delivery_fee_gst")
        val delivery_fee_gst: Double =0.0,
        @SerializedName("coupon_discount")
        val coupon_discount: Double = 0.0,
        @SerializedName("discount")
        val discount: String = "",
        @SerializedName("packaging_charges")
        val packaging_charges: String = "",
        @SerializedName("delivery_fee")
        val delivery_fee: Double = 0.0,
        @SerializedName("delivery_fees")
        val delivery_fees: Double = 0.0,
        @SerializedName("other_charges")
        val other_charges: String = "",
        @SerializedName("total")
        val total: String = "",
        @SerializedName("credit_use")
        val credit_use: Int = 0,
        @SerializedName("is_valid_address")
        val is_valid_address: Int = 0,
        @SerializedName("address_validation_message")
        val address_validation_message: String = ""
    )

    /**
     * Every field is var, so a parsed item can be edited in place. dish_rating and returant_id
     * carry no SerializedName, so Gson matches them only against JSON keys spelled exactly like
     * the field names. The JSON key image lands in logo_image.
     */
    data class CartItem(
        @SerializedName("item_id")
        var itemId: String = "",
        @SerializedName("item_name")
        var itemName: String = "",
        @SerializedName("price")
        var price: String = "",
        @SerializedName("image")
        var logo_image:String = "",
        @SerializedName("qty")
        var qty: Int = 0,
        @SerializedName("created_at")
        var createdAt: String = "",
        @SerializedName("notes")
        var notes: String = "",
        var dish_rating:String = "",
        var returant_id: String = "",
    )

    /**
     * additional_item_data is var, so the whole list can be replaced after parsing.
     */
    data class RestaurantDetails(
        @SerializedName("about_restaurant")
        val aboutRestaurant: String = "",
        @SerializedName("id")
        val id: String = "",
        @SerializedName("logo_image")
        val logoImage: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("additional_item_data")
        var additional_item_data:  ArrayList<CatData> = ArrayList()

    )  {
        // Only this class implements Serializable, so among these models only it can go through
        // Java serialization. itemCounts has no SerializedName, so Gson fills it only from a JSON
        // key named itemCounts; otherwise it stays 0 until changed, since it is mutable.
        data class CatData(
            @SerializedName("description")
            val description: String = "",
            @SerializedName("discount_amount")
            val discountAmount: String = "",
            @SerializedName("discount_percentage")
            val discountPercentage: String = "",
            @SerializedName("discount_type")
            val discountType: String = "",
            @SerializedName("food_dish_type")
            val foodDishType: String = "",
            @SerializedName("food_dish_type_name")
            val foodDishTypeName: String = "",
            @SerializedName("image")
            val image: String = "",
            @SerializedName("is_featured")
            val isFeatured: String = "",
            @SerializedName("item_id")
            val itemId: String = "",
            @SerializedName("item_name")
            val itemName: String = "",
            @SerializedName("price")
            val price: String = "",
            @SerializedName("tag")
            val tag: String = "",
            var itemCounts: Int = 0
        ) : Serializable

    }
}
