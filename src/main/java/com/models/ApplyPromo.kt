/*
 * Groups a status flag, message, response text and a nested order id.
 */
package com.models

data class ApplyPromo(
         val data: Data = Data(),
         val message: String = "",
         val response: String = "",
         val status: Boolean = false
) {
        data class Data(
                val order_id: String = ""
        )
}
