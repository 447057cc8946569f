// Stand-in for the food-ordering server: the home feed, banners, restaurant lists, cuisines,
// featured dishes and favourites, worked out from the seed and the caller's place.
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

class CatalogApi(private val store: Store) {

    /** A restaurant as the lists show it: its seed fields, the distance from the caller, the caller's favourite mark. */
    fun card(restaurant: JsonObject, call: Call): JsonObject = restaurant.deepCopy().apply {
        for (internal in listOf("menu", "featured", "partner", "cuisine_ids")) remove(internal)
        addProperty("away_from_me", String.format(Locale.ENGLISH, "%.1f", store.distanceKm(restaurant, call)))
        addProperty("is_favorite", if (restaurant.str("id") in store.favourites(call.str("user_id"))) 1 else 0)
    }

    private fun list(call: Call, which: (JsonObject) -> Boolean, order: Comparator<JsonObject>) = JsonArray().apply {
        store.restaurants().filter(which).sortedWith(order).forEach { add(card(it, call)) }
    }

    private val nearest = compareBy<JsonObject> { it.str("id") }
    private fun byDistance(call: Call) = compareBy<JsonObject> { store.distanceKm(it, call) }
    private val byRating = compareByDescending<JsonObject> { it.str("ratings").toDouble() }

    /** Dishes marked featured, each with its restaurant's id. */
    fun featuredDishes() = JsonArray().apply {
        store.restaurants().forEach { r -> store.dishes(r).filter { it.get("is_featured").asInt == 1 }.forEach { add(it) } }
    }

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "customer/getHome" to { call ->
            val partner = { r: JsonObject -> r.get("partner").asBoolean }
            val data = JsonObject().apply {
                add("cuisines", store.seed.getAsJsonArray("cuisines"))
                add("offers", store.offers())
                add("feautured_restaurant", list(call, { partner(it) && it.get("featured").asBoolean }, nearest))
                add("near_by_restaurant", list(call, { partner(it) && store.distanceKm(it, call) <= Store.NEAR_KM }, byDistance(call)))
                add("top_rated_restaurant", list(call, { partner(it) && it.str("ratings").toDouble() >= 4.0 }, byRating))
                add("non_partner_restaurant", list(call, { !partner(it) }, byDistance(call)))
                add("feautured_dish", JsonArray().apply { add(JsonObject().apply { add("cat_data", featuredDishes()) }) })
            }
            Reply(200, JsonObject().apply { add("data", data); addProperty("status", true) })
        },
        "Restaurant/getBanners" to {
            Reply(200, JsonObject().apply {
                add("data", JsonObject().apply { add("banners", store.seed.getAsJsonArray("banners")) })
                addProperty("status", true)
            })
        }
    )
}
