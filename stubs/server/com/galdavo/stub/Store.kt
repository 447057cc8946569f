// Stand-in for the food-ordering server's database: the seed data and what the app has sent.
package com.galdavo.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class User(
    val id: String,
    var firstName: String,
    var lastName: String,
    var email: String,
    var phone: String,
    var code: String,
    var password: String,
    var age: String = "",
    var gender: String = "",
    var googleId: String = "",
    var facebookId: String = "",
    var phoneVerified: String = "0",
    var photo: String = "",
    var referralCode: String = "",
    var credits: Int = 0
) {
    /** Credits earned and spent, newest first, shaped as CreditModel.CreditTransactionHistory. */
    val creditHistory = ArrayList<JsonObject>()
}

class Store(seedFile: File) {
    val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val ids = AtomicInteger(100)
    fun nextId() = ids.incrementAndGet().toString()

    val users = ArrayList<User>()
    /** The last code sent to each phone number. */
    val otps = HashMap<String, String>()
    /** The device each user's pushes go to: its id, push token and app version. */
    val deviceTokens = HashMap<String, JsonObject>()
    /** Phone numbers verified by a code before any account took them. */
    val verified = HashSet<String>()
    /** The new number each signed-in user asked a code for. */
    val phoneChanges = HashMap<String, String>()
    /** Pictures users sent, by file name. */
    val uploads = HashMap<String, ByteArray>()
    /** Users who proved, by a code, that they may set a new password. */
    val resetAllowed = HashSet<String>()
    /** Addresses from which the service is not offered. */
    val blockedIps = HashSet<String>(seed.getAsJsonArray("blocked_ips").map { it.asString })

    fun user(id: String) = users.firstOrNull { it.id == id }

    fun restaurants(): List<JsonObject> = seed.getAsJsonArray("restaurants").map { it.asJsonObject }

    fun restaurant(id: String) = restaurants().firstOrNull { it.str("id") == id }

    /** A restaurant's dishes, each with the restaurant's id. */
    fun dishes(restaurant: JsonObject): List<JsonObject> = restaurant.getAsJsonArray("menu").flatMap { category ->
        category.asJsonObject.getAsJsonArray("items").map { item ->
            item.asJsonObject.deepCopy().apply { addProperty("restaurant_id", restaurant.str("id")) }
        }
    }

    /** The offers, as the app's lists read them. */
    fun offers() = seed.getAsJsonArray("offers").deepCopy()

    /** Each user's saved addresses, as the app lists them. */
    private val savedAddresses = HashMap<String, MutableList<JsonObject>>()
    fun addresses(userId: String): MutableList<JsonObject> = savedAddresses.getOrPut(userId) { ArrayList() }
    fun addressOwner(addressId: String) = savedAddresses.entries.firstOrNull { e -> e.value.any { it.str("id") == addressId } }?.key

    /** The offers a restaurant takes. */
    fun offersFor(restaurantId: String) = offers().map { it.asJsonObject }.filter { o -> o.getAsJsonArray("restaurant_ids").any { it.asString == restaurantId } }

    /** Each user's cart. */
    val carts = HashMap<String, Cart>()

    /** What a coupon takes off a subtotal: nothing below its minimum order, at most its cap. */
    fun couponDiscount(offer: JsonObject, subtotal: Double): Double {
        if (subtotal < offer.get("min_order").asDouble) return 0.0
        val value = offer.str("discount_name").toDouble()
        val off = if (offer.str("discount_by") == "percentage") subtotal * value / 100 else value
        return minOf(off, offer.get("max_discount").asDouble)
    }

    /** The restaurants each user marked as favourite. */
    private val favouriteIds = HashMap<String, MutableSet<String>>()
    fun favourites(userId: String): MutableSet<String> = favouriteIds.getOrPut(userId) { LinkedHashSet() }

    /** Straight-line kilometres from the caller's place (user_latitude/longitude) to the restaurant. */
    fun distanceKm(restaurant: JsonObject, call: Call): Double {
        val lat = call.str("user_latitude").toDoubleOrNull() ?: return 0.0
        val lng = call.str("user_longitude").toDoubleOrNull() ?: return 0.0
        return haversineKm(lat, lng, restaurant.str("latitude").toDouble(), restaurant.str("longitude").toDouble())
    }

    /** What users wrote through contact us. */
    val contactMessages = ArrayList<JsonObject>()

    /** Each order placed, by its id. */
    val orders = LinkedHashMap<String, Order>()

    /** Reviews of each restaurant, newest first, shaped as ReviewModel.Data. */
    private val reviewLists = HashMap<String, MutableList<JsonObject>>()
    fun reviews(restaurantId: String): MutableList<JsonObject> = reviewLists.getOrPut(restaurantId) {
        seed.getAsJsonArray("reviews").map { it.asJsonObject }.filter { it.str("restaurant_id") == restaurantId }.toMutableList()
    }

    /** Each user's notifications, newest first, shaped as NotificationModel.Data. */
    private val notificationLists = HashMap<String, MutableList<JsonObject>>()
    fun notifications(userId: String): MutableList<JsonObject> = notificationLists.getOrPut(userId) { ArrayList() }
    fun notify(userId: String, title: String, message: String, orderId: String) {
        notifications(userId).add(0, JsonObject().apply {
            addProperty("id", nextId()); addProperty("message", "$title: $message"); addProperty("created_date", now()); addProperty("order_id", orderId)
        })
    }

    /** Adds (or, when negative, takes) credits, with a line in the user's history. */
    fun credit(user: User, amount: Int, note: String) {
        user.credits += amount
        user.creditHistory.add(0, JsonObject().apply {
            addProperty("activity_note", note); addProperty("add_date", now()); addProperty("amount", amount.toString())
        })
    }

    /** Texts a new 4-digit code to the phone; the code is kept to check it later. */
    fun sendOtp(phone: String): String {
        val otp = (1000..9999).random().toString()
        otps[phone] = otp
        return otp
    }

    fun checkOtp(phone: String, otp: String) = otp.isNotEmpty() && otps[phone] == otp

    companion object {
        /** How far a restaurant may be to count as near by. */
        const val NEAR_KM = 10.0
        /** How far restaurants deliver. */
        const val DELIVERY_KM = 15.0
        const val DELIVERY_FEE = 30.0
        const val PACKAGING = 10.0
        /** What a referral earns both the new user and the one who referred them. */
        const val REFERRAL_CREDITS = 50

        fun now(): String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH).format(java.util.Date())

        fun haversineKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        }
    }
}

fun JsonObject.str(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
