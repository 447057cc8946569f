// Stand-in for the Firebase servers: the remote config values, push tokens for installs, and the
// realtime database's order_track/<order id> nodes.
package com.galdavo.stub

import com.google.gson.JsonObject

class FirebaseApi(private val store: Store) {
    val routes: Map<String, (Call) -> Reply> = mapOf(
        "remoteconfig" to { Reply(200, store.seed.getAsJsonObject("remote_config")) },
        "iid/token" to { Reply(200, JsonObject().apply { addProperty("token", "iid-" + store.nextId() + "-" + java.util.UUID.randomUUID()) }) }
    )
}
