/*
 * Models a JSON response as a tree of Gson-mapped data classes. HomeModel holds a status flag, a
 * response string and one Data object, and Data holds the lists of cuisines, featured dishes,
 * offers and four restaurant lists. Each @SerializedName string is the JSON key that Gson reads or
 * writes. Kotlin property names can change freely, but those strings must match the payload
 * exactly, spellings included. Every nested class implements Serializable, so a whole parsed
 * HomeModel can go through Java serialization. Numbers, coordinates and dates are mostly kept as
 * Strings, leaving parsing to callers.
 */
package com.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The defaults give an empty object: status false, an empty response and an empty Data. A
 * HomeModel built with no arguments therefore has every list empty rather than null.
 */
data class HomeModel(

    @SerializedName("data")
    var data: Data = Data(),

    @SerializedName("response")
    var response: String = "",

    @SerializedName("status")
    var status: Boolean = false
) : Serializable {

    /**
     * Start and end dates and discount details stay as raw strings and are not validated here. Any
     * check that an offer is active needs callers to parse offer_start_date and offer_end_date
     * themselves.
     */
    data class Offer(
        @SerializedName("coupon_code")
        var coupon_code: String = "",
        @SerializedName("description")
        var description: String = "",

        @SerializedName("discount_by")
        var discount_by: String = "",
        @SerializedName("discount_name")
        var discount_name: String = "",

        @SerializedName("id")
        var id: String = "",

        @SerializedName("image")
        var image: String = "",
        @SerializedName("name")
        var name: String = "",

        @SerializedName("offer_end_date")
        var offer_end_date: String = "",
        @SerializedName("offer_start_date")
        var offer_start_date: String = "",

        @SerializedName("offer_type")
        var offer_type: String = "",

        @SerializedName("user_group")
        var user_group: String = ""
    ) : Serializable

    /**
     * Carries only an id, an image and a name for each cuisine entry in Data.cuisines.
     */
    data class Cuisine(
        @SerializedName("id")
        var id: String = "",

        @SerializedName("image")
        var image: String = "",

        @SerializedName("name")
        var name: String = ""
    ) : Serializable

    /**
     * All four restaurant lists deserialize into FeautureRestaurant, including near_by_restaurant
     * and non_partner_restaurant. Every restaurant entry therefore has the same fields, both
     * opening-hours lists among them. Each default ArrayList is created anew on every constructor
     * call, so two Data instances never share a list.
     */
    data class Data(
        @SerializedName("cuisines")
        var cuisines: ArrayList<Cuisine> = ArrayList(),

        @SerializedName("feautured_dish")
        var feautureDish: ArrayList<FeautureDish> = ArrayList(),

        @SerializedName("feautured_restaurant")
        var feautureRestaurant: ArrayList<FeautureRestaurant> = ArrayList(),

        @SerializedName("top_rated_restaurant")
        var topRestaurant: ArrayList<FeautureRestaurant> = ArrayList(),

        @SerializedName("near_by_restaurant")
        var nearByRestaurant: ArrayList<FeautureRestaurant> = ArrayList(),

        @SerializedName("non_partner_restaurant")
        var nonPartnerRestaurant: ArrayList<FeautureRestaurant> = ArrayList(),

        @SerializedName("offers")
        var offers: ArrayList<Offer> = ArrayList()
    ) : Serializable

    /**
     * A featured dish is only a wrapper around a list of CatData items, and all dish details live
     * in those items. An empty or missing cat_data key leaves an empty list when the default
     * constructor is used.
     */
    data class FeautureDish(

        @SerializedName("cat_data")
        var cat_data: ArrayList<CatData> = ArrayList()

    ) : Serializable

    /**
     * opening_hours and opening_hours_all are val, yet Gson still fills them by reflection, and
     * the lists themselves stay mutable. is_favorite is an Int, while availability arrives as two
     * separate strings, available_status and availability_status, each bound to its own key.
     * Distance, cost, rating and coordinates are strings, so sorting or maths on them needs
     * conversion first.
     */
    data class FeautureRestaurant(

        @SerializedName("about_restaurant")
        var about_restaurant: String = "",

        @SerializedName("address")
        var address: String = "",

        @SerializedName("avg_est_delivery_time")
        var avg_est_delivery_time: String = "",

        @SerializedName("away_from_me")
        var away_from_me: String = "",

        @SerializedName("banner_image")
        var banner_image: String = "",

        @SerializedName("city")
        var city: String = "",

        @SerializedName("contact_number")
        var contact_number: String = "",

        @SerializedName("cost_for_two")
        var cost_for_two: String = "",

        @SerializedName("opening_hours")
        val opening_hours: ArrayList<String> = ArrayList(),

        @SerializedName("all_time_opening_hours")
        val opening_hours_all: ArrayList<String> = ArrayList(),

        @SerializedName("email")
        var email: String = "",

        @SerializedName("id")
        var id: String = "",

        @SerializedName("is_favorite")
        var is_favorite: Int = 0,

        @SerializedName("latitude")
        var latitude: String = "",

        @SerializedName("logo_image")
        var logo_image: String = "",

        @SerializedName("longitude")
        var longitude: String = "",

        @SerializedName("minimum_order_varue")
        var minimum_order_varue: String = "",

        @SerializedName("name")
        var name: String = "",

        @SerializedName("available_status")
        var available_status: String = "",

        @SerializedName("availability_status")
        var availability_status: String = "",

        @SerializedName("rating_count")
        var rating_count: String = "",

        @SerializedName("ratings")
        var ratings: String = "",

        @SerializedName("state")
        var state: String = ""

    ) : Serializable

    /**
     * Unlike the other classes, no parameter here has a default. Kotlin therefore generates no
     * no-argument constructor, and all twenty values must be passed when building one in code. It
     * also lacks the all_time_opening_hours and availability keys that FeautureRestaurant maps.
     */
    data class NearByRestaurant(
        @SerializedName("about_restaurant")
        var about_restaurant: String,
        @SerializedName("address")
        var address: String,
        @SerializedName("avg_est_delivery_time")
        var avg_est_delivery_time: String,
        @SerializedName("away_from_me")
        var away_from_me: String,
        @SerializedName("banner_image")
        var banner_image: String,
        @SerializedName("city")
        var city: String,
        @SerializedName("contact_number")
        var contact_number: String,
        @SerializedName("cost_for_two")
        var cost_for_two: String,
        @SerializedName("email")
        var email: String,
        @SerializedName("id")
        var id: String,
        @SerializedName("is_favorite")
        var is_favorite: Int,
        @SerializedName("latitude")
        var latitude: String,
        @SerializedName("logo_image")
        var logo_image: String,
        @SerializedName("longitude")
        var longitude: String,
        @SerializedName("minimum_order_varue")
        var minimum_order_varue: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("opening_hours")
        var opening_hours: List<String>,
        @SerializedName("rating_count")
        var rating_count: String,
        @SerializedName("ratings")
        var ratings: String,
        @SerializedName("state")
        var state: String
    ) : Serializable

    /**
     * Discounts come as three strings: discount_type together with discount_amount and
     * discount_percentage. Which of the two values applies is not decided in this class. price and
     * rating are strings, so totals need parsing. is_featured is the only numeric field and
     * defaults to 0.
     */
    data class CatData(

        @SerializedName("description")
        var description: String = "",

        @SerializedName("restaurant_id")
        var restaurant_id: String = "",

        @SerializedName("discount_amount")
        var discount_amount: String = "",
        @SerializedName("discount_percentage")
        var discount_percentage: String = "",

        @SerializedName("discount_type")
        var discount_type: String = "",

        @SerializedName("food_dish_type")
        var food_dish_type: String = "",
        @SerializedName("food_dish_type_name")
        var food_dish_type_name: String = "",

        @SerializedName("image")
        var image: String = "",

        @SerializedName("is_featured")
        var is_featured: Int = 0,

        @SerializedName("item_id")
        var item_id: String = "",
        @SerializedName("item_name")
        var item_name: String = "",

        @SerializedName("price")
        var price: String = "",
        @SerializedName("rating")
        var rating: String = "",

        @SerializedName("tag")
        var tag: String = ""
    ) : Serializable

    /**
     * Maps the same restaurant keys as NearByRestaurant except opening_hours. Every field has an
     * empty default here, so it can be built with no arguments.
     */
    data class NonPartnerRestaurant(
        @SerializedName("about_restaurant")
        var about_restaurant: String = "",
        @SerializedName("address")
        var address: String = "",
        @SerializedName("avg_est_delivery_time")
        var avg_est_delivery_time: String = "",
        @SerializedName("away_from_me")
        var away_from_me: String = "",
        @SerializedName("banner_image")
        var banner_image: String = "",
        @SerializedName("city")
        var city: String = "",
        @SerializedName("contact_number")
        var contact_number: String = "",
        @SerializedName("cost_for_two")
        var cost_for_two: String = "",
        @SerializedName("email")
        var email: String = "",
        @SerializedName("id")
        var id: String = "",
        @SerializedName("is_favorite")
        var is_favorite: Int = 0,
        @SerializedName("latitude")
        var latitude: String = "",
        @SerializedName("logo_image")
        var logo_image: String = "",
        @SerializedName("longitude")
        var longitude: String = "",
        @SerializedName("minimum_order_varue")
        var minimum_order_varue: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("rating_count")
        var rating_count: String = "",
        @SerializedName("ratings")
        var ratings: String = "",
        @SerializedName("state")
        var state: String = ""
    ) : Serializable
}
