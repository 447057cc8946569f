// Stand-in for the food-ordering server: restaurant details and menus, and each user's cart with
// its bill (items, coupon, taxes, delivery fee, credits).
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.models.AddToCartModel
import com.models.ApplyPromo
import com.models.FavModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A user's cart: one restaurant's items, under an order id that checkout keeps. */
class Cart(val orderId: String, val restaurantId: String) {
    /** item id -> (quantity, notes, time added) */
    val items = LinkedHashMap<String, Triple<Int, String, String>>()
    var coupon: JsonObject? = null
    var notes = ""
    /** Whether the user chose to pay with credits, as the last bill was asked for. */
    var creditUse = "0"
    /** The saved address the order goes to, the payment order made for it and the payment that paid it. */
    var address: JsonObject? = null
    var paymentOrderId = ""
    var paymentId = ""
}

class CartApi(private val store: Store, private val catalog: CatalogApi) {

    private fun money(value: Double) = String.format(Locale.ENGLISH, "%.2f", value)

    private fun dish(restaurant: JsonObject, itemId: String) = store.dishes(restaurant).firstOrNull { it.str("item_id") == itemId }

    private fun lines(cart: Cart) = store.restaurant(cart.restaurantId)!!.let { restaurant ->
        cart.items.map { (id, line) -> dish(restaurant, id)!! to line }
    }

    private fun subtotal(cart: Cart) = lines(cart).sumOf { (dish, line) -> dish.str("price").toDouble() * line.first }

    /** The bill of a cart, shaped as CartModel.Data: each line's price is its amount, the dish's price times its quantity. */
    fun bill(cart: Cart, call: Call): JsonObject {
        val restaurant = store.restaurant(cart.restaurantId)!!
        val lines = lines(cart)
        val subtotal = subtotal(cart)
        val original = lines.sumOf { (dish, line) -> (dish.str("price").toDouble() + dish.str("discount_amount").toDouble()) * line.first }
        val coupon = cart.coupon?.let { store.couponDiscount(it, subtotal) } ?: 0.0
        val pickup = call.str("delivery_type") == "1"
        val deliveryFee = if (pickup) 0.0 else Store.DELIVERY_FEE
        val tax = (subtotal - coupon) * 0.05
        val user = store.user(call.str("user_id"))
        val beforeCredits = subtotal - coupon + tax + deliveryFee + Store.PACKAGING
        val credits = if (call.str("credit_use") == "1" && user != null) minOf(user.credits.toDouble(), beforeCredits) else 0.0
        val address = call.str("user_latitude").toDoubleOrNull()?.let { store.distanceKm(restaurant, call) }
        val deliverable = pickup || address == null || address <= Store.DELIVERY_KM
        return JsonObject().apply {
            add("cart_items", JsonArray().apply {
                lines.forEach { (dish, line) ->
                    add(JsonObject().apply {
                        addProperty("item_id", dish.str("item_id")); addProperty("item_name", dish.str("item_name"))
                        addProperty("price", money(dish.str("price").toDouble() * line.first)); addProperty("image", dish.str("image"))
                        addProperty("qty", line.first); addProperty("notes", line.second); addProperty("created_at", line.third)
                    })
                }
            })
            addProperty("order_id", cart.orderId)
            add("restaurant_details", JsonObject().apply {
                addProperty("id", restaurant.str("id")); addProperty("name", restaurant.str("name"))
                addProperty("logo_image", restaurant.str("logo_image")); addProperty("about_restaurant", restaurant.str("about_restaurant"))
                add("additional_item_data", JsonArray().apply {
                    store.dishes(restaurant).filter { it.str("item_id") !in cart.items }.forEach { add(it) }
                })
            })
            addProperty("subtotal", money(subtotal))
            addProperty("original_price", money(original))
            addProperty("total_saving", money(original - subtotal + coupon))
            addProperty("discount", money(original - subtotal))
            addProperty("discount_code", cart.coupon?.str("coupon_code").orEmpty())
            addProperty("coupon_discount", coupon)
            addProperty("cgst", tax / 2)
            addProperty("sgst", tax / 2)
            addProperty("total_tax", money(tax))
            addProperty("delivery_fee", deliveryFee)
            addProperty("delivery_fees", deliveryFee)
            addProperty("delivery_fee_gst", 0.0)
            addProperty("packaging_charges", money(Store.PACKAGING))
            addProperty("other_charges", "0.00")
            // A flag, as the app reads it (1: credits are applied); the amount itself is the balance it shows.
            addProperty("credit_use", if (credits > 0) 1 else 0)
            addProperty("credits_used", credits.toInt())
            addProperty("total", money(beforeCredits - credits))
            addProperty("is_valid_address", if (deliverable) 0 else 1)
            addProperty("address_validation_message", if (deliverable) "" else "This restaurant does not deliver to this address")
        }
    }

    /**
     * Half-hour slots for a later delivery over the next day, while the restaurant is open (its
     * hours are the same each day), the first at least 45 minutes away: "7:30 PM", the next 7:30 PM.
     */
    private fun slots(restaurant: JsonObject): List<String> {
        val now = java.time.LocalDateTime.now()
        val clock = java.time.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        val (open, close) = restaurant.getAsJsonArray("opening_hours").first().asString.substringAfter(' ').split(" - ")
            .map { java.time.LocalTime.parse(it, clock) }
        val start = now.plusMinutes(45).let { t -> t.withSecond(0).withNano(0).plusMinutes(((30 - t.minute % 30) % 30).toLong()) }
        return generateSequence(start) { it.plusMinutes(30) }.takeWhile { it.isBefore(now.plusDays(1)) }
            .filter { !it.toLocalTime().isBefore(open) && (close == java.time.LocalTime.MIDNIGHT || it.toLocalTime().isBefore(close)) }
            .map { clock.format(it) }.toList()
    }

    private fun added(message: String) = ok(AddToCartModel(message, "", true))

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "customer/getRestaurantDetail" to { call ->
            val restaurant = store.restaurant(call.str("restaurant_id"))
            if (restaurant == null) fail("Restaurant not found", 404) else data(catalog.card(restaurant, call).apply {
                addProperty("is_favorite", get("is_favorite").asInt.toString())
                addProperty("share_url", "https://galdavo.com/restaurant/${restaurant.str("id")}")
                add("opening_hours_all", restaurant.getAsJsonArray("opening_hours"))
                add("food_type", JsonArray().apply { catalog.cuisineNames(restaurant).forEach { add(it) } })
                add("dietary_type", JsonArray().apply { store.dishes(restaurant).map { it.str("food_dish_type_name") }.distinct().forEach { add(it) } })
            })
        },
        "customer/getMenuList" to { call ->
            val restaurant = store.restaurant(call.str("restaurant_id"))
            if (restaurant == null) fail("Restaurant not found", 404) else Reply(200, JsonObject().apply {
                add("data", JsonArray().apply {
                    restaurant.getAsJsonArray("menu").forEach { category ->
                        val c = category.asJsonObject
                        add(JsonObject().apply {
                            addProperty("category_id", c.str("category_id")); addProperty("category_name", c.str("category_name"))
                            add("cat_data", JsonArray().apply {
                                store.dishes(restaurant).filter { d -> c.getAsJsonArray("items").any { it.asJsonObject.str("item_id") == d.str("item_id") } }.forEach { add(it) }
                            })
                        })
                    }
                })
                add("featured", JsonArray().apply {
                    add(JsonObject().apply { add("cat_data", JsonArray().apply { store.dishes(restaurant).filter { it.get("is_featured").asInt == 1 }.forEach { add(it) } }) })
                })
                addProperty("status", true)
            })
        },
        "order/addCart" to { call ->
            val user = store.user(call.str("user_id"))
            val restaurant = store.restaurant(call.str("restaurant_id"))
            val qty = call.str("qty").toIntOrNull() ?: 0
            when {
                user == null -> fail("User not found")
                restaurant == null || dish(restaurant, call.str("item_id")) == null -> fail("This dish is not on the menu", 404)
                restaurant.str("available_status") != "Open" -> ok(AddToCartModel("The restaurant is closed now", "", false))
                else -> {
                    // A dish from another restaurant starts a new cart; the app asks the user first.
                    val cart = store.carts[user.id]?.takeIf { it.restaurantId == restaurant.str("id") }
                        ?: Cart(store.nextId(), restaurant.str("id")).also { store.carts[user.id] = it }
                    if (qty <= 0) cart.items.remove(call.str("item_id")) else {
                        val time = cart.items[call.str("item_id")]?.third ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(Date())
                        cart.items[call.str("item_id")] = Triple(qty, call.str("notes"), time)
                    }
                    if (cart.items.isEmpty()) store.carts.remove(user.id)
                    added("Tray updated")
                }
            }
        },
        "order/removeCartItem" to { call ->
            val cart = store.carts[call.str("user_id")]
            if (cart == null || cart.items.remove(call.str("item_id")) == null) fail("This dish is not in your tray", 404) else {
                if (cart.items.isEmpty()) store.carts.remove(call.str("user_id"))
                added("Removed from your tray")
            }
        },
        "order/clearCart" to { call ->
            store.carts.remove(call.str("user_id"))
            ok(FavModel(0, "Tray cleared", "", true))
        },
        "customer/getRestaurantOffer" to { call ->
            data(JsonArray().apply { store.offersFor(call.str("restaurant_id")).forEach { add(it) } })
        },
        "customer/applyCoupon" to { call ->
            val cart = store.carts[call.str("user_id")]
            val code = call.str("coupon_code")
            val offer = store.offers().map { it.asJsonObject }.firstOrNull { it.str("coupon_code").equals(code, ignoreCase = true) }
            val subtotal = cart?.let { subtotal(it) } ?: 0.0
            when {
                cart == null -> fail("Your tray is empty", 404)
                code.isEmpty() -> { cart.coupon = null; ok(ApplyPromo(ApplyPromo.Data(cart.orderId), "Coupon removed", "", true)) }
                offer == null -> fail("Invalid coupon code")
                offer.getAsJsonArray("restaurant_ids").none { it.asString == cart.restaurantId } -> fail("This coupon is not valid for this restaurant")
                subtotal < offer.get("min_order").asDouble -> fail("Add items worth Rs ${offer.get("min_order").asInt} to use this coupon")
                else -> { cart.coupon = offer; ok(ApplyPromo(ApplyPromo.Data(cart.orderId), "Coupon applied", "", true)) }
            }
        },
        "order/addNotesToOrder" to { call ->
            val cart = store.carts[call.str("user_id")]
            if (cart == null || cart.orderId != call.str("order_id")) fail("Your tray is empty", 404) else {
                cart.notes = call.str("additional_notes")
                ok(FavModel(0, "Notes saved", "", true))
            }
        },
        "customer/deliverySlot" to { call ->
            val restaurant = store.restaurant(call.str("restaurant_id"))
            if (restaurant == null) fail("Restaurant not found", 404) else data(JsonObject().apply { add("slot", JsonArray().apply { slots(restaurant).forEach { add(it) } }) })
        },
        "order/get_delivery_tips" to { data(store.seed.get("delivery_tips")) },
        "order/cartList" to { call ->
            val cart = store.carts[call.str("user_id")]
            if (cart == null) fail("Your tray is empty", 404) else {
                cart.creditUse = call.str("credit_use")
                data(JsonArray().apply { add(bill(cart, call)) })
            }
        }
    )
}
