/*
 * Holds a page of coupon entries with offset, total count and status; every property has a default
 * value.
 */
package com.models

data class CouponModel(
    val data: ArrayList<Data> = arrayListOf(),
    val offset: Int = 0,
    val response: String = "",
    val status: Boolean = false,
    val total_count: Int = 0
) {

    /**
     * Dates and discount values stay plain strings and are not parsed here.
     */
    data class Data(
        val coupon_code: String = "",
        val description: String = "",
        val discount_by: String = "",
        val discount_name: String = "",
        val id: String = "",
        val image: String = "",
        val offer_end_date: String = "",
        val offer_start_date: String = "",
        val offer_type: String = "",
        val user_group: String = ""
    )
}
