package com.models

/**
 * Answer of adding, updating or removing a cart item.
 */
data class AddToCartModel(
    val message: String = "",
    val response: String = "",
    val status: Boolean = false
)
