/*
 * Fetches the cart for the stored user and location and shows the total item quantity on the cart
 * badge. A JSON body is built from preferences and sent through getCartAsync wrapped by
 * safeApiCall. The result is then applied on the main dispatcher. Only the first cart entry in the
 * response is used.
 */
package com.zalnevan

import android.view.View
import android.widget.TextView

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.CartModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * Fetches the cart list and shows the total item quantity on the cart badge.
 */
internal suspend fun loadCartList(view: View, fragment: HomeFragment) {
    val jsonObject = JsonObject()
    // A missing context or preference gives a null value, which Gson's addProperty stores as JSON
    // null.
    jsonObject.addProperty("user_id", view.context?.let { getPreferenceString(it, "userId") })
    jsonObject.addProperty("user_latitude", fragment.lifecycleActivity?.let { getPreferenceString(it, "latitude") })
    jsonObject.addProperty("user_longitude", fragment.lifecycleActivity?.let { getPreferenceString(it, "longitude") })

    val call = RetrofitFactory.service.getCartAsync(jsonObject, RetrofitFactory.credentials)
    val result = safeApiCall(call)

    // View and fragment updates are switched to the main thread; the request itself runs on the
    // caller's context.
    withContext(Dispatchers.Main) {
        when (result) {
            is ApiResult.Success -> {
                // An absent or empty data list falls back to an empty CartModel.Data.
                var cartModel = result.data?.data?.firstOrNull()
                if (cartModel == null) {
                    cartModel = CartModel.Data()
                }
                try {
                    // Records the number of distinct cart lines, separate from the summed quantity
                    // shown on the badge.
                    fragment.tempSize = cartModel.cartItems.size
                    var cartCount = 0
                    // For an empty cart the badge text is not touched, so any earlier count stays
                    // visible.
                    if (cartModel.cartItems != null && !cartModel.cartItems.isEmpty()) {
                        for (i in cartModel.cartItems.indices) {
                            // Example: lines with qty 2, 1 and 3 give tempSize 3 and the badge
                            // text "6".
                            cartCount += cartModel.cartItems[i].qty
                        }
                        view.findViewById<TextView>(R.id.cart_badge).text = cartCount.toString()
                    }
                } catch (e: Exception) {
                }
            }
            is ApiResult.ApiError -> { }
            is ApiResult.Error -> {
                result.exception.printStackTrace()
            }
        }
    }
}
