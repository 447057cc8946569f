/*
 * Holds a search response as parsed by Gson. SearchModel carries the envelope fields (response
 * text, offset, total_count, status) and a Data object whose lists hold the matched items. Because
 * every property has a default, Kotlin generates a no-argument constructor, so Gson can create
 * instances and any key missing from the JSON keeps its default value.
 */
package com.models

import com.google.gson.annotations.SerializedName

data class SearchModel(

        var data: Data = Data(),
        var response: String = "",
        var offset: Int = 0,
        var total_count: Int = 0,
        var status: Boolean = false
) {

    /**
     * The SerializedName annotations bind the capitalised JSON keys "Dish", "Restaurant" and
     * "FoodType" to these properties. Without them, Gson would look for keys matching the property
     * names.
     */
    data class Data(
            @SerializedName("Dish") var dish: ArrayList<Dish> = ArrayList(),
            @SerializedName("Restaurant") var restaurant: ArrayList<Restaurant> = ArrayList(),
            @SerializedName("FoodType") var foodType: ArrayList<FoodType> = ArrayList()
    )


    data class FoodType(
            var id: String = "",
            var name: String = "",
            var image: String = ""
    )

    /**
     * Price, discount and rating fields are kept as strings, defaulting to empty, so any
     * arithmetic on them must first parse the text.
     */
    data class Dish(
            var description: String = "",
            var restaurant_id: String = "",
            var discount_amount: String = "",
            var discount_percentage: String = "",
            var discount_type: String = "",
            var food_dish_type: String = "",
            var food_dish_type_name: String = "",
            var image: String = "",
            var is_featured: String = "",
            var item_id: String = "",
            var item_name: String = "",
            var price: String = "",
            var rating: String = "",
            var tag: String = ""
    )

    /**
     * is_favorite is the only numeric field here and defaults to 0. The coordinates stay as
     * strings and opening_hours is a list of strings.
     */
    data class Restaurant(
            var about_restaurant: String = "",
            var address: String = "",
            var avg_est_delivery_time: String = "",
            var away_from_me: String = "",
            var banner_image: String = "",
            var city: String = "",
            var contact_number: String = "",
            var cost_for_two: String = "",
            var email: String = "",
            var available_status: String = "",
            var availability_status: String = "",
            var id: String = "",

            var is_favorite: Int = 0,
            var logo_image: String = "",
            var opening_hours: ArrayList<String> = ArrayList(),
            var minimum_order_value: String = "",
            var name:String = "",
            var latitude:String ="",
            var longitude:String = "",
            var rating_count: String = "",
            var ratings: String = "",
            var state: String = ""
    )
}
