// Stand-in plumbing: what a person or another system does outside the app, for runs and tests —
// read the SMS a phone got, refuse service to an address, start again from the seed.
package com.galdavo.stub

import com.google.gson.JsonObject

class ControlApi(private val store: Store) {
    val routes: Map<String, (Call) -> Reply> = mapOf(
        "otp" to { call ->
            store.otps[call.str("phone")]?.let { otp -> Reply(200, JsonObject().apply { addProperty("otp", otp) }) }
                ?: fail("No code was sent to ${call.str("phone")}", 404)
        },
        "block-ip" to { call ->
            store.blockedIps.add(call.str("ip"))
            Reply(200, JsonObject())
        }
    )
}
