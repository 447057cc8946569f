/*
 * Holds the JSON reply for one order's details, which Gson reads into nested Kotlin data classes.
 * The outer object has a status flag, message texts and a list of Data records. Each record holds
 * the price breakdown, addresses, status history, line items, restaurant and delivery person.
 * Every property has a default, so each class gets a no-argument constructor and fields missing
 * from the JSON keep their defaults instead of becoming null. All classes implement Serializable,
 * so a whole order graph can go through Java serialization.
 */
package com.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * data defaults to an empty list, so indexing it without a size check throws.
 */
data class OrderDetailModel(
    val data: List<Data> = ArrayList(),
    val message: String = "",
    val response: String = "",
    val status: Boolean = false
) : Serializable {
    /**
     * Amount types are mixed. cgst, sgst, delivery_fee, delivery_fee_gst and coupon_discount are
     * Doubles, while subtotal, total, discount and the other charges are Strings that must be
     * parsed before arithmetic. status_id here is an Int, unlike the String status_id in
     * OrderHistory.
     */
    data class Data(
        @SerializedName("subtotal")
        val subtotal: String = "",
        @SerializedName("original_price")
        val original_price: String = "",
        @SerializedName("total_saving")
        val total_saving: String = "",
        @SerializedName("credit")
        val credit: String = "",
        @SerializedName("cgst")
        val cgst: Double = 0.0,
        @SerializedName("packaging_charges")
        val packaging_charges: String = "",
        @SerializedName("sgst")
        val sgst: Double = 0.0,
        @SerializedName("delivery_fee_gst")
        val delivery_fee_gst: Double = 0.0,
        @SerializedName("coupon_discount")
        val coupon_discount: Double = 0.0,
        @SerializedName("discount")
        val discount: String = "",
        @SerializedName("delivery_fee")
        val delivery_fee: Double = 0.0,
        @SerializedName("other_charges")
        val other_charges: String = "",
        @SerializedName("total")
        val total: String = "",
        val additional_notes: String = "",
        val address: String = "",
        val created_date: String = "",
        val delivery_type: String = "",
        val delivery_address: String = "",
        val delivery_address_type: String = "",
        val order_history: ArrayList<OrderHistory> = ArrayList(),
        val delivery_landmark: String = "",
        val status_id: Int= 0,
        val review_publish: Int = 0,
        val review_unpublish: Int = 0,
        val dish_rating: String = "",
        val minimum_order_value: String = "",
        val order_date: String = "",
        val order_id: String = "",
        val order_items: List<OrderItem> = ArrayList(),
        val order_no: String = "",
        val order_rating: String = "",
        val dish_review: String = "",
        val order_review: String = "",
        val order_status: String = "",
        val payment_mode: String = "",
        val restaurant_details: RestaurantDetails = RestaurantDetails(),
        val delivery_boy_details : DeliveryBoyDetails = DeliveryBoyDetails()
    ) : Serializable

    /**
     * price and qty are both strings, so computing a line total means parsing both first.
     */
    data class OrderItem(
        val image: String = "",
        val item_id: String = "",
        val item_name: String = "",
        val notes: String = "",
        val price: String = "",
        val qty: String = ""
    ) : Serializable

    data class RestaurantDetails(
        val about_restaurant: String = "",
        val id: String = "",
        val contact_number: String = "",
        val logo_image: String = "",
        val name: String = ""
    ) : Serializable

    data class OrderHistory(
        val created_date: String = "",
        val status: String = "",
        val status_id: String = ""
    ) : Serializable

    /**
     * When this object is absent from the JSON, the default instance stands in, so empty strings
     * rather than null mark missing data.
     */
    data class DeliveryBoyDetails(
        val profile_pic: String = "",
        val id: String = "",
        val fullname : String = "",
        val email: String = "",
        val phone: String = "",
        val language: String = "",
        val licence_number: String = "",
        val latitude: String = "",
        val longitude: String = ""
    ):Serializable
}
