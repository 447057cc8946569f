/*
 * Holds one page of reviews with its offset, total count, status and response text; every field
 * has a default.
 */
package com.models

import java.util.ArrayList

data class ReviewModel(
    val `data`: ArrayList<Data> = arrayListOf(),
    val offset: Int = 0,
    val response: String = "",
    val status: Boolean = false,
    val total_count: Int = 0
){
    /**
     * One review; the rating and created date are kept as plain strings.
     */
    data class Data(
        val created_date: String = "",
        val id: String = "",
        val profile_photo: String = "",
        val rating: String = "",
        val review: String = "",
        val user_name: String = ""
    )
}
