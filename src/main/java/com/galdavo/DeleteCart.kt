/*
 * Adds a suspend extension to the order detail screen. After the server clears the cart, it
 * re-adds each item of the displayed order through updateCart. Errors are shown as alerts on the
 * main thread.
 */
package com.galdavo

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.google.gson.JsonObject
import com.utils.AlertUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderDetailActivity.deleteCart(request: JsonObject) {
    when (val apiResult = safeApiCall(
        RetrofitFactory.service.clearCart(
            request,
            RetrofitFactory.credentials
        )
    )) {
        is ApiResult.Success -> {
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                // count is set before the loop, so it already holds the item total when the first
                // updateCart call runs.
                count = modelDetails.order_items.size
                for (orderItem in modelDetails.order_items) {
                    // Every item is sent with the order's restaurant id. An empty list re-adds
                    // nothing and leaves count at zero.
                    updateCart(orderItem, modelDetails.restaurant_details.id)
                }
            }
        }
        is ApiResult.ApiError -> {
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                AlertUtil.showAlert(this@deleteCart, apiResult.error.message)
            }
        }
        is ApiResult.Error -> {
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                apiResult.exception.printStackTrace()

            }
        }
    }
}
