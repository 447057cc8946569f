// Stand-in for the food-ordering server's orders: a cart's address and payment, placing it, the
// statuses the restaurant and the driver move it through, cancelling and rating; and for Google's
// directions web API and the realtime database's order_track/<order id> nodes of the tracking map.
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.models.OrderAddressModel
import com.models.OrderIDResponseModel
import com.models.RestaurantRating

/** A placed order: the cart it was, its bill when placed, and what happened to it since. */
class Order(val userId: String, val cart: Cart, val bill: JsonObject, val address: JsonObject?, val timeSlot: String) {
    val id get() = cart.orderId
    val pickup get() = address == null
    var status = 0
    /** Status changes, newest first, shaped as OrderDetailModel.OrderHistory. */
    val history = ArrayList<JsonObject>()
    var driver: JsonObject? = null
    var driverLat = 0.0
    var driverLng = 0.0
    var rating: JsonObject? = null
    val dishRatings = HashMap<String, String>()
}

class OrderApi(private val store: Store, private val carts: CartApi) {

    private fun cartOf(orderId: String) = store.carts.entries.firstOrNull { it.value.orderId == orderId }

    private fun addressModel(address: JsonObject?, restaurant: JsonObject, message: String) = ok(OrderAddressModel(
        OrderAddressModel.Data(
            available_status = restaurant.str("available_status"),
            deliver_mobile = address?.str("contact_number").orEmpty(),
            delivery_address = address?.str("address").orEmpty(),
            delivery_address_type = address?.str("address_type").orEmpty(),
            delivery_landmark = address?.str("landmark").orEmpty(),
            delivery_latitude = address?.str("latitude").orEmpty(),
            delivery_longitude = address?.str("longitude").orEmpty()
        ), message, "", true
    ))

    /** The bill of the cart for a delivery to the address, or a pickup when there is none. */
    private fun billFor(userId: String, cart: Cart, address: JsonObject?) = carts.bill(cart, Call(JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("delivery_type", if (address == null) "1" else "2")
        addProperty("credit_use", cart.creditUse)
        address?.let { addProperty("user_latitude", it.str("latitude")); addProperty("user_longitude", it.str("longitude")) }
    }, "", ""))

    private fun statusName(order: Order, status: Int) = when (status) {
        0 -> "Order placed"
        1 -> "Order confirmed"
        2 -> "Preparing your food"
        3 -> if (order.pickup) "Ready for pickup" else "Food is ready"
        4 -> "Out for delivery"
        7 -> "Cancelled"
        8 -> "Rejected by the restaurant"
        else -> if (order.pickup) "Picked up" else "Delivered"
    }

    /** Moves the order to a status, noting it in its history and in the user's notifications. */
    fun moveTo(order: Order, status: Int) {
        order.status = status
        order.history.add(0, JsonObject().apply {
            addProperty("created_date", Store.now()); addProperty("status", statusName(order, status)); addProperty("status_id", status.toString())
        })
        store.notify(order.userId, "Order #${order.id}", statusName(order, status), order.id)
        if (status == 4 && order.driver == null) {
            val restaurant = store.restaurant(order.cart.restaurantId)!!
            order.driver = store.seed.getAsJsonArray("drivers").first().asJsonObject
            order.driverLat = restaurant.str("latitude").toDouble()
            order.driverLng = restaurant.str("longitude").toDouble()
        }
    }

    /** The next status as the restaurant and the driver work: pickups skip the delivery. */
    fun nextStatus(order: Order) = when (order.status) {
        0, 1, 2 -> order.status + 1
        3 -> if (order.pickup) 9 else 4
        4 -> 9
        else -> null
    }

    private fun items(order: Order, withRatings: Boolean) = JsonArray().apply {
        order.bill.getAsJsonArray("cart_items").forEach { line ->
            add(line.asJsonObject.deepCopy().apply {
                addProperty("qty", get("qty").asString)
                if (withRatings) addProperty("dish_rating", order.dishRatings[str("item_id")].orEmpty())
            })
        }
    }

    private fun summary(order: Order) = JsonObject().apply {
        val restaurant = store.restaurant(order.cart.restaurantId)!!
        add("cart_items", items(order, true))
        addProperty("order_id", order.id)
        addProperty("address", restaurant.str("address"))
        addProperty("is_current", if (order.status in 0..4) 1 else 0)
        addProperty("delivery_address_type", order.address?.str("address_type").orEmpty())
        addProperty("delivery_address", order.address?.let { "${it.str("flat_no")}, ${it.str("address")}" }.orEmpty())
        addProperty("order_status", statusName(order, order.status))
        addProperty("delivery_type", if (order.pickup) "Pickup" else "Delivery")
        addProperty("status_id", order.status)
        addProperty("created_date", order.history.last().str("created_date"))
        addProperty("order_date", order.history.last().str("created_date"))
        addProperty("total", order.bill.str("total"))
        add("restaurant_details", JsonObject().apply {
            listOf("id", "name", "logo_image", "about_restaurant", "contact_number").forEach { addProperty(it, restaurant.str(it)) }
        })
    }

    private fun details(order: Order) = summary(order).apply {
        listOf("subtotal", "original_price", "total_saving", "cgst", "sgst", "packaging_charges", "delivery_fee_gst",
            "coupon_discount", "discount", "delivery_fee", "other_charges").forEach { add(it, order.bill.get(it)) }
        addProperty("credit", order.bill.get("credits_used").asString)
        add("order_items", items(order, false))
        add("order_history", JsonArray().apply { order.history.forEach { add(it) } })
        addProperty("additional_notes", order.cart.notes)
        addProperty("delivery_landmark", order.address?.str("landmark").orEmpty())
        addProperty("minimum_order_value", store.restaurant(order.cart.restaurantId)!!.str("minimum_order_varue"))
        addProperty("order_no", order.id)
        addProperty("payment_mode", "Online")
        addProperty("time_slot", order.timeSlot)
        addProperty("order_rating", order.rating?.str("food_rating").orEmpty())
        addProperty("order_review", order.rating?.str("comments").orEmpty())
        addProperty("dish_rating", order.dishRatings.values.map { it.toDouble() }.average().takeUnless { it.isNaN() }?.toString() ?: "0")
        addProperty("review_publish", if (order.rating != null) 1 else 0)
        order.driver?.let { add("delivery_boy_details", it.deepCopy().apply {
            addProperty("latitude", order.driverLat.toString()); addProperty("longitude", order.driverLng.toString())
        }) }
    }

    private fun delivered(order: Order?, userId: String) = when {
        order == null || order.userId != userId -> fail("Order not found", 404)
        order.status != 9 -> fail("You can rate an order once it is delivered")
        else -> null
    }

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "order/setOrderAddress" to { call ->
            val entry = cartOf(call.str("order_id"))
            val address = entry?.let { e -> store.addresses(e.key).firstOrNull { it.str("id") == call.str("address_id") } }
            val restaurant = entry?.let { store.restaurant(it.value.restaurantId) }
            when {
                entry == null || restaurant == null -> fail("Your tray is empty", 404)
                address == null -> fail("Select Address")
                Store.haversineKm(address.str("latitude").toDouble(), address.str("longitude").toDouble(),
                    restaurant.str("latitude").toDouble(), restaurant.str("longitude").toDouble()) > Store.DELIVERY_KM ->
                    fail("This restaurant does not deliver to this address")
                else -> { entry.value.address = address; addressModel(address, restaurant, "Address set") }
            }
        },
        "customer/razorpayOrderCreate" to { call ->
            val cart = cartOf(call.str("order_id"))?.value
            if (cart == null) fail("Your tray is empty", 404) else {
                cart.paymentOrderId = "order_" + store.nextId()
                cart.paymentId = ""
                ok(OrderIDResponseModel(cart.paymentOrderId, "", true))
            }
        },
        "customer/paymentStatus" to { call ->
            val entry = cartOf(call.str("order_id"))
            when {
                entry == null -> fail("Your tray is empty", 404)
                entry.value.paymentOrderId.isEmpty() || entry.value.paymentOrderId != call.str("razorpay_order_id") -> fail("Unknown payment")
                else -> {
                    val paid = call.str("status") == "success" && call.str("payment_id").isNotEmpty()
                    entry.value.paymentId = if (paid) call.str("payment_id") else ""
                    addressModel(entry.value.address, store.restaurant(entry.value.restaurantId)!!, if (paid) "Payment received" else "Payment failed")
                }
            }
        },
        "order/confirmOrder" to { call ->
            val entry = cartOf(call.str("order_id"))
            val cart = entry?.value
            val pickup = call.str("delivery_type") == "1"
            when {
                cart == null -> fail("Your tray is empty", 404)
                cart.paymentId.isEmpty() || cart.paymentId != call.str("payment_id") -> fail("The order is not paid")
                !pickup && cart.address == null -> fail("Select Address")
                else -> {
                    val user = store.user(entry.key)!!
                    val address = if (pickup) null else cart.address
                    val bill = billFor(user.id, cart, address)
                    call.str("tip").toDoubleOrNull()?.takeIf { it > 0 }?.let { tip ->
                        bill.addProperty("delivery_tip", tip)
                        bill.addProperty("total", String.format(java.util.Locale.ENGLISH, "%.2f", bill.str("total").toDouble() + tip))
                    }
                    val order = Order(user.id, cart, bill, address, call.str("time_slot").takeIf { it != "0" }.orEmpty())
                    bill.get("credits_used").asInt.takeIf { it > 0 }?.let { store.credit(user, -it, "Used on order #${order.id}") }
                    store.orders[order.id] = order
                    store.carts.remove(user.id)
                    moveTo(order, 0)
                    addressModel(address, store.restaurant(cart.restaurantId)!!, "Order placed")
                }
            }
        },
        "order/orderList" to { call ->
            // A user without orders gets no list but a refusal, which the app shows as its no-order panel.
            val orders = store.orders.values.filter { it.userId == call.str("user_id") }.reversed()
            if (orders.isEmpty()) fail("No orders yet", 404)
            else data(JsonArray().apply { orders.forEach { add(summary(it)) } })
        },
        "order/getOrderDetails" to { call ->
            val order = store.orders[call.str("order_id")]
            if (order == null) fail("Order not found", 404) else data(JsonArray().apply { add(details(order)) })
        },
        "order/cancelOrder" to { call ->
            val order = store.orders[call.str("order_id")]
            when {
                order == null || order.userId != call.str("user_id") -> fail("Order not found", 404)
                order.status != 0 -> fail("The restaurant has accepted this order; it can no longer be cancelled")
                else -> {
                    moveTo(order, 7)
                    order.history.first().addProperty("reason", call.str("cancellation_reason"))
                    // Credits spent on the order come back; the payment is refunded to its card.
                    order.bill.get("credits_used").asInt.takeIf { it > 0 }?.let { store.credit(store.user(order.userId)!!, it, "Refund for order #${order.id}") }
                    ok(com.models.FavModel(0, "Order cancelled", "", true))
                }
            }
        },
        "customer/saveOrderReview" to { call ->
            val order = store.orders[call.str("order_id")]
            delivered(order, call.str("user_id")) ?: run {
                val user = store.user(order!!.userId)!!
                val rating = JsonObject().apply {
                    listOf("food_rating", "comments").forEach { addProperty(it, call.str(it)) }
                    // Pickups have no delivery to rate.
                    addProperty("delivery_rating", if (order.pickup) "" else call.str("delivery_rating"))
                    addProperty("customer_id", user.id); addProperty("order_id", order.id)
                }
                order.rating = rating
                store.reviews(order.cart.restaurantId).add(0, JsonObject().apply {
                    addProperty("id", store.nextId()); addProperty("created_date", Store.now())
                    addProperty("user_name", "${user.firstName} ${user.lastName}"); addProperty("profile_photo", user.photo)
                    addProperty("rating", call.str("food_rating")); addProperty("review", call.str("comments"))
                })
                Reply(200, JsonObject().apply { add("data", rating); addProperty("message", "Thanks for rating"); addProperty("status", true) })
            }
        },
        "customer/saveDishReview" to { call ->
            val order = store.orders[call.str("order_id")]
            delivered(order, call.str("user_id")) ?: when {
                order!!.bill.getAsJsonArray("cart_items").none { it.asJsonObject.str("item_id") == call.str("dish_id") } ->
                    fail("This dish is not in the order", 404)
                else -> {
                    order.dishRatings[call.str("dish_id")] = call.str("rating")
                    ok(RestaurantRating(RestaurantRating.Data(order_id = order.id, customer_id = order.userId), "Thanks for rating", "", true))
                }
            }
        }
    )

    /** Google's directions web API: a straight route at city speed between "lat,lng" points. */
    val mapRoutes: Map<String, (Call) -> Reply> = mapOf(
        "maps/api/directions/json" to { call ->
            val (from, to) = listOf("origin", "destination").map { k -> call.str(k).split(',').mapNotNull { it.trim().toDoubleOrNull() } }
            // Only "lat,lng" pairs are read here. The real directions API also takes addresses and
            // place names, but this stub answers INVALID_REQUEST for them, and it never checks an
            // API key.
            if (from.size != 2 || to.size != 2) Reply(200, JsonObject().apply { addProperty("status", "INVALID_REQUEST") }) else {
                // Travel time here is the straight-line distance at a fixed 20 km/h, rounded up to
                // whole minutes and never less than one. For example, 5 km gives 5 / 20 * 60 = 15
                // minutes, and 0 km gives 1. The real API times a route along roads.
                val minutes = Math.ceil(Store.haversineKm(from[0], from[1], to[0], to[1]) / CITY_KMH * 60).toInt().coerceAtLeast(1)
                Reply(200, JsonObject().apply {
                    addProperty("status", "OK")
                    add("routes", JsonArray().apply {
                        add(JsonObject().apply {
                            add("legs", JsonArray().apply {
                                // The one leg carries only its duration. Real legs also give a
                                // distance, start and end locations and addresses, and steps.
                                add(JsonObject().apply { add("duration", JsonObject().apply { addProperty("text", "$minutes mins"); addProperty("value", minutes * 60) }) })
                            })
                            // The polyline is one straight segment from origin to destination, not
                            // a path along roads as the real API returns.
                            add("overview_polyline", JsonObject().apply { addProperty("points", encodePolyline(listOf(from, to))) })
                        })
                    })
                })
            }
        }
    )

    /** The realtime database's order_track/<order id>: where the restaurant, the user and the driver are. */
    val databaseRoutes: Map<String, (Call) -> Reply> = mapOf(
        "order_track/*" to { call ->
            val order = store.orders[call.path.substringAfterLast('/').removeSuffix(".json")]
            val restaurant = order?.let { store.restaurant(it.cart.restaurantId) }
            // A realtime database node returns whatever was last written to it. This answer is
            // instead built from the order on each request: null unless the order has a driver and
            // its status is 4. A write sent to this path gets the same answer and stores nothing.
            if (order?.driver == null || restaurant == null || order.status != 4) Reply(200, JsonNull.INSTANCE) else Reply(200, JsonObject().apply {
                addProperty("restaurantLat", restaurant.str("latitude").toDouble()); addProperty("restaurantLng", restaurant.str("longitude").toDouble())
                addProperty("userLat", order.address!!.str("latitude").toDouble()); addProperty("userLng", order.address.str("longitude").toDouble())
                addProperty("driverLat", order.driverLat); addProperty("driverLng", order.driverLng)
            })
        }
    )

    companion object {
        const val CITY_KMH = 20.0

        /** Google's encoded polyline format: each coordinate's change, in 1e-5 degrees, in 5-bit chunks. */
        fun encodePolyline(points: List<List<Double>>) = StringBuilder().apply {
            var last = listOf(0L, 0L)
            points.forEach { p ->
                val now = p.map { Math.round(it * 1e5) }
                now.zip(last).forEach { (n, l) ->
                    var v = (n - l).let { d -> if (d < 0) (d shl 1).inv() else d shl 1 }
                    while (v >= 0x20) { append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
                    append((v + 63).toInt().toChar())
                }
                last = now
            }
        }.toString()
    }
}
