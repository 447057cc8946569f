/*
 * Pairs a restaurant id and type with mutable offer and index defaults.
 */
package com.models

data class RestaurantClickEvent(val restaurantId: String,val type: String, var offer: HomeModel.Offer = HomeModel.Offer(), var index: String = "")
