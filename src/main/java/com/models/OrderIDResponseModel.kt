/*
 * Holds an order id, response text and status flag, all defaulted.
 */
package com.models

data class OrderIDResponseModel(
    val order_id: String = "",
    val response: String = "",
    val status: Boolean = false
)
