// Stand-in plumbing: what a person or another system does outside the app, for runs and tests —
// read the SMS a phone got, refuse service to an address, move an order on as its restaurant and
// driver would, move the driver.
package com.galdavo.stub

import com.google.gson.JsonObject

class ControlApi(private val store: Store, private val orders: OrderApi) {
    val routes: Map<String, (Call) -> Reply> = mapOf(
        "otp" to { call ->
            store.otps[call.str("phone")]?.let { otp -> Reply(200, JsonObject().apply { addProperty("otp", otp) }) }
                ?: fail("No code was sent to ${call.str("phone")}", 404)
        },
        "block-ip" to { call ->
            store.blockedIps.add(call.str("ip"))
            Reply(200, JsonObject())
        },
        // {order_id}: the next status; {order_id, status_id}: that status (8: the restaurant rejects it).
        "order-status" to { call ->
            val order = store.orders[call.str("order_id")]
            val status = call.str("status_id").toIntOrNull() ?: order?.let { orders.nextStatus(it) }
            if (order == null || status == null) fail("No order to move", 404) else {
                orders.moveTo(order, status)
                Reply(200, JsonObject().apply { addProperty("status_id", status) })
            }
        },
        // {order_id, latitude, longitude}: where the driver of the order is now.
        "driver" to { call ->
            val order = store.orders[call.str("order_id")]
            if (order?.driver == null) fail("No driver on this order", 404) else {
                order.driverLat = call.str("latitude").toDouble()
                order.driverLng = call.str("longitude").toDouble()
                Reply(200, JsonObject())
            }
        }
    )
}
