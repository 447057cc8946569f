/*
 * Holds a page of cuisine entries (id, name, image) with offset, total count and status.
 */
package com.models

data class CuisineModel(
    val data: ArrayList<Data> = arrayListOf(),
    val offset: Int = 0,
    val response: String = "",
    val status: Boolean = false,
    val total_count: Int = 0, ) {
    data class Data(
        val id: String = "",
        val image: String = "",
        val name: String = ""
    )
}
