/*
 * Gson maps a menu response onto these classes: two lists of categories, data and featured, each
 * category holding its items. Every parameter has a default, so Kotlin emits a no-argument
 * constructor and JSON keys that are absent keep their defaults.
 */
package com.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both lists use the same Data type, so featured entries have the same category-with-items shape.
 */
data class RestaurantMenuModel(

    @SerializedName("data")
    val data: ArrayList<Data> = arrayListOf(),
    @SerializedName("featured")
    val featured: ArrayList<Data> = arrayListOf(),

    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) : Serializable {
    /**
     * Nested types implement Serializable too, since serializing the outer model writes these
     * lists and would fail on a non-serializable element.
     */
    data class Data(
        @SerializedName("cat_data")
        val catData: ArrayList<CatData> = arrayListOf(),
        @SerializedName("category_id")
        val categoryId: String = "",
        @SerializedName("category_name")
        val categoryName: String = ""
    ) : Serializable

    /**
     * Prices, discounts and ratings stay strings; itemCounts and restaurantId lack annotations, so
     * Gson matches them by field name, and being var they can change after parsing.
     */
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
        @SerializedName("rating")
        val rating: String = "",
        @SerializedName("rating_count")
        val rating_count: String = "",
        @SerializedName("is_partially")
        val is_partially: Int = 0,
        @SerializedName("is_unavailable")
        val is_unavailable: Int = 0,
        var itemCounts: Int = 0,
        var restaurantId: String = "0"
    ) : Serializable
}
