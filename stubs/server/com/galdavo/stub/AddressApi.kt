// Stand-in for the food-ordering server's saved addresses, and for Google's places web API
// (suggestions and details from the places in the seed).
package com.galdavo.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.models.AddressModel

class AddressApi(private val store: Store) {

    private val fields = listOf("address_type", "other_name", "location", "latitude", "longitude", "address", "flat_no",
        "landmark", "contact_number", "is_default")

    private fun save(call: Call, address: JsonObject): Reply {
        if (call.str("address").isEmpty() || call.str("latitude").isEmpty()) return fail("Pick the address on the map")
        fields.forEach { address.addProperty(it, call.str(it)) }
        val list = store.addresses(call.str("user_id"))
        // One address is the default ("2"); making one the default makes the others plain ("1").
        if (address.str("is_default") == "2") list.filter { it !== address }.forEach { it.addProperty("is_default", "1") }
        return ok(AddressModel("Address saved", "", true))
    }

    private fun place(p: JsonObject) = JsonObject().apply {
        addProperty("place_id", p.str("place_id"))
        addProperty("description", "${p.str("name")}, ${p.str("address")}")
        // Google's structured_formatting also gives secondary_text; this stub fills only
        // main_text.
        add("structured_formatting", JsonObject().apply { addProperty("main_text", p.str("name")) })
    }

    private fun places() = store.seed.getAsJsonArray("places").map { it.asJsonObject }

    val routes: Map<String, (Call) -> Reply> = mapOf(
        "customer/addressList" to { call ->
            data(JsonArray().apply { store.addresses(call.str("user_id")).forEach { add(it) } })
        },
        "customer/addAddress" to { call ->
            if (store.user(call.str("user_id")) == null) fail("User not found") else {
                val address = JsonObject().apply { addProperty("id", store.nextId()) }
                save(call, address).also { if (it.code == 200) store.addresses(call.str("user_id")).add(address) }
            }
        },
        "customer/editAddress" to { call ->
            val owner = store.addressOwner(call.str("address_id"))
            val address = owner?.let { store.addresses(it).first { a -> a.str("id") == call.str("address_id") } }
            if (address == null) fail("Address not found", 404) else save(Call(call.body.apply { addProperty("user_id", owner) }, call.path, call.caller), address)
        },
        "customer/removeAddress" to { call ->
            val owner = store.addressOwner(call.str("address_id"))
            if (owner == null) fail("Address not found", 404) else {
                store.addresses(owner).removeIf { it.str("id") == call.str("address_id") }
                ok(AddressModel("Address removed", "", true))
            }
        }
    )

    /** Google's places web API, on the seed's places. */
    val mapRoutes: Map<String, (Call) -> Reply> = mapOf(
        "maps/api/place/autocomplete/json" to { call ->
            val found = places().filter { "${it.str("name")} ${it.str("address")}".contains(call.str("input").trim(), ignoreCase = true) }
            // Unlike Google's autocomplete, this stub ignores the key, so a missing or wrong key
            // still gets results rather than REQUEST_DENIED. It lists every seeded place whose
            // name or address contains the input anywhere, in seed order. An empty input lists all
            // of them, where Google answers INVALID_REQUEST.
            Reply(200, JsonObject().apply {
                add("predictions", JsonArray().apply { found.forEach { add(place(it)) } })
                addProperty("status", if (found.isEmpty()) "ZERO_RESULTS" else "OK")
            })
        },
        "maps/api/place/details/json" to { call ->
            val p = places().firstOrNull { it.str("place_id") == call.str("place_id") }
            if (p == null) Reply(200, JsonObject().apply { addProperty("status", "NOT_FOUND") }) else Reply(200, JsonObject().apply {
                add("result", JsonObject().apply {
                    addProperty("place_id", p.str("place_id"))
                    addProperty("name", p.str("name"))
                    addProperty("formatted_address", p.str("address"))
                    add("geometry", JsonObject().apply {
                        add("location", JsonObject().apply { addProperty("lat", p.get("lat").asDouble); addProperty("lng", p.get("lng").asDouble) })
                    })
                })
                addProperty("status", "OK")
            })
        }
    )
}
