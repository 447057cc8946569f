// Stand-in plumbing for the Firebase services whose servers are not on these machines (Realtime
// Database, Remote Config, Instance ID): they read their data from the stub server, whose address
// is the setting "galdavo.firebase_url".
package com.google.firebase

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request

object StubServer {
    private val client = OkHttpClient()

    private val baseUrl get() = System.getProperty("galdavo.firebase_url", "https://galdavo.firebaseio.com/")!!

    /** The JSON at the path, JSON null when there is nothing; throws when the server cannot be reached. */
    fun get(path: String): JsonElement =
        client.newCall(Request.Builder().url(baseUrl + path).build()).execute().use {
            if (!it.isSuccessful) throw java.io.IOException("HTTP ${it.code} for $path")
            JsonParser.parseString(it.body!!.string())
        }
}
