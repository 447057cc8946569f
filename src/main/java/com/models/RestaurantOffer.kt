/*
 * Models an offers response: a list of offer entries plus response text and a status flag, each
 * defaulting to empty or false when absent.
 */
package com.models

import java.util.ArrayList

data class RestaurantOffer(
    val `data`:ArrayList<Data> = arrayListOf(),
    val response: String = "",
    val status: Boolean = false,
) {
    /**
     * Only applied can change after construction; every other field is fixed.
     */
    data class Data(
        val coupon_code: String = "",
        val id: String = "",
        val image: String = "",
        val description: String = "",
        val discount_by: String = "",
        val discount_name: String = "",
        val offer_end_date: String = "",
        val offer_start_date: String = "",
        val offer_type: String = "",
        val user_group: String = "",
        var applied : Boolean = false
    )
}
