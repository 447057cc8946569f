/*
 * Models a photo list response; only the Data image lacks a default.
 */
package com.models

import java.util.ArrayList

data class ResturantPhoto(
    val `data`: ArrayList<Data> = arrayListOf(),
    val response: String = "",
    val status: Boolean = false
) {
    data class Data(
        val image: String
    )
}
