/*
 * Holds is_favorite as an Int alongside a message, a response string and a Boolean status.
 */
package com.models

data class FavModel(
    val is_favorite: Int,
    val message: String,
    val response: String,
    val status: Boolean
)
