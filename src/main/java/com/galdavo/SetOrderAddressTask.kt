/*
 * Posts the order and address ids with the saved latitude and longitude to the set-order-address
 * endpoint. It then passes the wrapped result to OrderAddressResultHandler.
 */
package com.galdavo

import com.talteRex.RetrofitFactory
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetOrderAddressTask(
    private val orderId: String,
    private val addressId: String,
    private val activity: TrayActivity
) {

    suspend fun execute() {
        val body = JsonObject().apply {
            addProperty("order_id", orderId)
            addProperty("address_id", addressId)
            addProperty("user_latitude", activity.getPreferenceString("latitude"))
            addProperty("user_longitude", activity.getPreferenceString("longitude"))
        }

        val result = safeApiCall(
            RetrofitFactory.service.setOrderAddressAsync(
                body,
                RetrofitFactory.credentials
            )
        )

        // The handler dismisses a dialog and starts an activity, so it must run on the main thread
        // whatever dispatcher execute was called from.
        withContext(Dispatchers.Main) {
            OrderAddressResultHandler(activity, result,orderId).handle()
        }
    }
}
