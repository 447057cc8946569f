// Stand-in for the food-ordering server: the home feed, banners, restaurant lists, cuisines,
// featured dishes and favourites, worked out from the seed and the caller's place.
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.models.FavModel
import java.util.Locale

class CatalogApi(private val store: Store) {

    /** A restaurant as the lists show it: its seed fields, the distance from the caller, the caller's favourite mark. */
    fun card(restaurant: JsonObject, call: Call): JsonObject = restaurant.deepCopy().apply {
        for (internal in listOf("menu", "featured", "partner", "cuisine_ids")) remove(internal)
        addProperty("away_from_me", String.format(Locale.ENGLISH, "%.1f", store.distanceKm(restaurant, call)))
        addProperty("is_favorite", if (restaurant.str("id") in store.favourites(call.str("user_id").ifEmpty { call.str("customer_id") })) 1 else 0)
        addProperty("minimum_order_value", restaurant.str("minimum_order_varue"))
    }

    /** One page of a list: PAGE items from the caller's offset, and the offset of the next page. */
    private fun page(items: List<JsonObject>, call: Call, wrap: (JsonArray) -> JsonObject = { JsonObject().apply { add("data", it) } }): Reply {
        val from = call.str("offset").toIntOrNull() ?: 0
        val shown = items.drop(from).take(PAGE)
        return Reply(200, wrap(JsonArray().apply { shown.forEach { add(it) } }).apply {
            addProperty("offset", from + shown.size)
            addProperty("total_count", items.size)
            addProperty("status", true)
        })
    }

    private fun searchPage(call: Call, restaurants: List<JsonObject> = emptyList(), dishes: List<JsonObject> = emptyList(),
                           cuisines: List<JsonObject> = emptyList()): Reply {
        val from = call.str("offset").toIntOrNull() ?: 0
        val shown = restaurants.drop(from).take(PAGE)
        val shownDishes = dishes.drop(from).take(PAGE)
        val data = JsonObject().apply {
            add("Restaurant", JsonArray().apply { shown.forEach { add(card(it, call)) } })
            add("Dish", JsonArray().apply { shownDishes.forEach { add(it) } })
            add("FoodType", JsonArray().apply { cuisines.forEach { add(it) } })
        }
        return Reply(200, JsonObject().apply {
            add("data", data)
            addProperty("offset", from + maxOf(shown.size, shownDishes.size))
            addProperty("total_count", restaurants.size)
            addProperty("status", true)
        })
    }

    private fun matches(text: String, vararg values: String) = text.isBlank() || values.any { it.contains(text.trim(), ignoreCase = true) }

    fun cuisineNames(restaurant: JsonObject) = restaurant.getAsJsonArray("cuisine_ids").map { id ->
        store.seed.getAsJsonArray("cuisines").map { it.asJsonObject }.first { it.str("id") == id.asString }.str("name")
    }

    /** The restaurants the search filter lets through, in the order asked for. */
    private fun filtered(call: Call): List<JsonObject> {
        val text = call.str("search_text")
        val min = call.str("min_price").toDoubleOrNull()
        val max = call.str("max_price").toDoubleOrNull()?.takeIf { it > 0 }
        val dietary = call.body.getAsJsonArray("dietary_type")?.map { it.asString }.orEmpty()
        val cuisines = call.body.getAsJsonArray("food_type")?.map { it.asString }.orEmpty()
        val favourites = store.favourites(call.str("user_id"))
        val found = store.restaurants().filter { r ->
            val cost = r.str("cost_for_two").toDouble()
            matches(text, r.str("name"), *cuisineNames(r).toTypedArray(), *store.dishes(r).map { it.str("item_name") }.toTypedArray()) &&
                (min == null || cost >= min) && (max == null || cost <= max) &&
                (dietary.isEmpty() || store.dishes(r).any { it.str("food_dish_type") in dietary }) &&
                (cuisines.isEmpty() || r.getAsJsonArray("cuisine_ids").any { it.asString in cuisines })
        }
        val order = when {
            call.str("popularity") == "1" -> compareByDescending<JsonObject> { it.str("rating_count").toInt() }
            call.str("rating") == "1" -> byRating
            call.str("deliverytime") == "1" -> compareBy { it.str("avg_est_delivery_time").toInt() }
            call.str("cost") == "1" -> compareBy { it.str("cost_for_two").toDouble() }
            call.str("cost") == "2" -> compareByDescending { it.str("cost_for_two").toDouble() }
            else -> byDistance(call)
        }
        // With fav "1" the user's favourites come first, each part in the order asked for.
        return found.sortedWith(order).sortedBy { call.str("fav") == "1" && it.str("id") !in favourites }
    }

    private fun cards(call: Call, which: (JsonObject) -> Boolean, order: Comparator<JsonObject>) =
        store.restaurants().filter(which).sortedWith(order).map { card(it, call) }

    private val partner = { r: JsonObject -> r.get("partner").asBoolean }

    private val nearest = compareBy<JsonObject> { it.str("id") }
    private fun byDistance(call: Call) = compareBy<JsonObject> { store.distanceKm(it, call) }
    private val byRating = compareByDescending<JsonObject> { it.str("ratings").toDouble() }

    /** The restaurant lists of the home feed; their view-all pages show the same lists. */
    private fun featured(call: Call) = cards(call, { partner(it) && it.get("featured").asBoolean }, nearest)
    private fun nearBy(call: Call) = cards(call, { partner(it) && store.distanceKm(it, call) <= Store.NEAR_KM }, byDistance(call))
    private fun topRated(call: Call) = cards(call, { partner(it) && it.str("ratings").toDouble() >= 4.0 }, byRating)
    private fun nonPartner(call: Call) = cards(call, { !partner(it) }, byDistance(call))

    private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

    companion object {
        const val PAGE = 10
    }

    /** Dishes marked featured, each with its restaurant's id. */
    fun featuredDishes() = JsonArray().apply {
        store.restaurants().forEach { r -> store.dishes(r).filter { it.get("is_featured").asInt == 1 }.forEach { add(it) } }
    }

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "customer/getHome" to { call ->
            val feed = JsonObject().apply {
                add("cuisines", store.seed.getAsJsonArray("cuisines"))
                add("offers", store.offers())
                add("feautured_restaurant", array(featured(call)))
                add("near_by_restaurant", array(nearBy(call)))
                add("top_rated_restaurant", array(topRated(call)))
                add("non_partner_restaurant", array(nonPartner(call)))
                add("feautured_dish", JsonArray().apply { add(JsonObject().apply { add("cat_data", featuredDishes()) }) })
            }
            data(feed)
        },
        "customer/nearByRestaurant" to { call -> page(nearBy(call), call) },
        "customer/getAllFeaturedRestaurant" to { call -> page(featured(call), call) },
        "customer/getAllTopRatedRestaurant" to { call -> page(topRated(call), call) },
        "customer/getAllNonPartnerRestaurant" to { call -> page(nonPartner(call), call) },
        "customer/getAllCuisines" to { call -> page(store.seed.getAsJsonArray("cuisines").map { it.asJsonObject }, call) },
        "customer/getFoodType" to { data(store.seed.getAsJsonArray("cuisines")) },
        "customer/getDietaryType" to { data(store.seed.getAsJsonArray("dietary_types")) },
        "customer/getAllFeautureDish" to { call ->
            page(featuredDishes().map { it.asJsonObject }, call) { dishes ->
                JsonObject().apply { add("data", JsonArray().apply { add(JsonObject().apply { add("cat_data", dishes) }) }) }
            }
        },
        "customer/getAllOffer" to { call -> page(store.offers().map { it.asJsonObject }, call) },
        "customer/getOfferDetails" to { call ->
            val offer = store.offers().map { it.asJsonObject }.firstOrNull { it.str("id") == call.str("offer_id") }
            val ids = offer?.getAsJsonArray("item_ids")?.map { it.asString }.orEmpty()
            if (offer == null) fail("Offer not found", 404) else data(offer.deepCopy().apply {
                add("item", JsonArray().apply {
                    offer.getAsJsonArray("restaurant_ids").mapNotNull { store.restaurant(it.asString) }
                        .flatMap { store.dishes(it) }.filter { it.str("item_id") in ids }.forEach { add(it) }
                })
            })
        },
        // sort_type "1": the highest ratings first; otherwise the latest first.
        "customer/getRestaurantReview" to { call ->
            val latest = store.reviews(call.str("restaurant_id")).sortedByDescending { it.str("created_date") }
            page(if (call.str("sort_type") == "1") latest.sortedByDescending { it.str("rating").toDouble() } else latest, call)
        },
        "customer/getRestaurantImages" to { call ->
            val restaurant = store.restaurant(call.str("restaurant_id"))
            if (restaurant == null) fail("Restaurant not found", 404) else data(JsonArray().apply {
                restaurant.getAsJsonArray("photos").forEach { photo -> add(JsonObject().apply { add("image", photo) }) }
            })
        },
        "customer/offerRestaurantList" to { call ->
            val offer = store.offers().map { it.asJsonObject }.firstOrNull { it.str("id") == call.str("offer_id") }
            val ids = offer?.getAsJsonArray("restaurant_ids")?.map { it.asString }.orEmpty()
            page(cards(call, { it.str("id") in ids }, byDistance(call)), call)
        },
        "customer/searchRestaurantDish" to { call ->
            val text = call.str("search_text")
            searchPage(call,
                restaurants = store.restaurants().filter { matches(text, it.str("name")) },
                dishes = store.restaurants().flatMap { store.dishes(it) }.filter { matches(text, it.str("item_name")) },
                cuisines = store.seed.getAsJsonArray("cuisines").map { it.asJsonObject }.filter { matches(text, it.str("name")) })
        },
        "customer/searchRestaurant" to { call -> searchPage(call, restaurants = store.restaurants().filter { matches(call.str("search_text"), it.str("name")) }) },
        "customer/searchDish" to { call ->
            searchPage(call, dishes = store.restaurants().flatMap { store.dishes(it) }.filter { matches(call.str("search_text"), it.str("item_name")) })
        },
        "customer/filterRestaurant" to { call -> searchPage(call, restaurants = filtered(call)) },
        "customer/addFavRestaurant" to { call ->
            val favourites = store.favourites(call.str("customer_id").ifEmpty { call.str("user_id") })
            val id = call.str("restaurant_id")
            when {
                store.restaurant(id) == null -> fail("Restaurant not found", 404)
                favourites.remove(id) -> ok(FavModel(0, "Removed from favourites", "", true))
                else -> {
                    favourites.add(id)
                    ok(FavModel(1, "Added to favourites", "", true))
                }
            }
        },
        "customer/favRestaurants" to { call ->
            val ids = store.favourites(call.str("user_id").ifEmpty { call.str("customer_id") })
            data(JsonArray().apply { ids.mapNotNull { store.restaurant(it) }.forEach { add(card(it, call)) } })
        },
        "Restaurant/getBanners" to {
            data(JsonObject().apply { add("banners", store.seed.getAsJsonArray("banners")) })
        }
    )
}
