// Stand-in for the servers the app talks to, which are not on these machines: the food-ordering
// API (RetrofitFactory), the IP lookup (RetrofitFactoryIp), Google's directions and places web
// APIs (com.evlato.ApiClient, the autocomplete view) and the data behind the Firebase stand-ins.
// One small HTTP server on 127.0.0.1; its data come from seed.json beside this file and from what
// the app sends. /control/... lets runs and tests do what a restaurant, a driver or an SMS would.
package com.galdavo.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A request: its JSON body (or query parameters), the path after the service prefix, the caller. */
class Call(val body: JsonObject, val path: String, val caller: String) {
    fun str(key: String): String = body.str(key)
}

/** An answer: the HTTP status and its JSON. */
class Reply(val code: Int, val json: JsonElement)

val gson = Gson()

fun ok(model: Any): Reply = Reply(200, gson.toJsonTree(model))

/** An accepted request that answers with its data, as the app's models read it. */
fun data(value: JsonElement): Reply = Reply(200, JsonObject().apply { add("data", value); addProperty("status", true) })

/** A refused request, shaped as the app's APIError reads it. */
fun fail(message: String, code: Int = 400): Reply =
    Reply(code, JsonObject().apply { addProperty("message", message); addProperty("status", false) })

class StubServer private constructor(private val http: HttpServer, val store: Store, private val imageDir: File) {

    val url get() = "http://127.0.0.1:${http.address.port}/"

    /** The app's settings that point each of its clients at this server. */
    fun settings() = mapOf(
        "galdavo.api_url" to url + "api/",
        "galdavo.ip_url" to url + "ip/",
        "galdavo.maps_url" to url + "maps/",
        "galdavo.firebase_url" to url + "firebase/",
        "galdavo.api_user" to "app",
        "galdavo.api_password" to password
    )

    /** The API account's password, new for each server; calls that send another account are refused. */
    private val password = java.util.UUID.randomUUID().toString()

    fun stop() = http.stop(0)

    /** Paths ("api/order/addCart") that answer nothing, the connection closed, as when the network is down. */
    val unreachable: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    private val routes = HashMap<String, (Call) -> Reply>().apply {
        put("ip/json") { call -> Reply(200, JsonObject().apply { addProperty("query", call.caller) }) }
        putAll(AccountApi(store).routes.mapKeys { "api/" + it.key })
        val catalog = CatalogApi(store)
        putAll(catalog.routes.mapKeys { "api/" + it.key })
        val carts = CartApi(store, catalog)
        putAll(carts.routes.mapKeys { "api/" + it.key })
        val orders = OrderApi(store, carts)
        putAll(orders.routes.mapKeys { "api/" + it.key })
        putAll(orders.mapRoutes.mapKeys { "maps/" + it.key })
        putAll(orders.databaseRoutes.mapKeys { "firebase/database/" + it.key })
        AddressApi(store).let { api ->
            putAll(api.routes.mapKeys { "api/" + it.key })
            putAll(api.mapRoutes.mapKeys { "maps/" + it.key })
        }
        putAll(FirebaseApi(store).routes.mapKeys { "firebase/" + it.key })
        putAll(ControlApi(store, orders).routes.mapKeys { "control/" + it.key })
    }

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path.startsWith("/images/")) return image(exchange)
        val path = exchange.requestURI.path.trimStart('/')
        if (path in unreachable) return exchange.close()
        val reply = try {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isNotBlank()) JsonParser.parseString(text).asJsonObject else query(exchange.requestURI.rawQuery)
            val auth = exchange.requestHeaders.getFirst("Authorization")
            if (path.startsWith("api/") && auth != null && auth != okhttp3.Credentials.basic("app", password)) fail("Unauthorized", 401) else {
                val route = routes[path] ?: routes.entries.firstOrNull { it.key.endsWith("/*") && path.startsWith(it.key.dropLast(1)) }?.value
                // One request at a time, as a database transaction would keep them apart.
                synchronized(store) { route?.invoke(Call(body, path, exchange.remoteAddress.address.hostAddress)) } ?: fail("Not found: $path", 404)
            }
        } catch (e: Exception) {
            fail(e.toString(), 500)
        }
        val bytes = gson.toJson(absoluteImages(reply.json)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Pictures the data name as "images/...": those users sent, else from the images folder beside the seed. */
    private fun image(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        val file = File(imageDir, name)
        val bytes = store.uploads[name] ?: if (file.isFile) file.readBytes() else ByteArray(0)
        exchange.responseHeaders.add("Content-Type", if (name.endsWith(".jpg")) "image/jpeg" else "image/png")
        exchange.sendResponseHeaders(if (bytes.isNotEmpty()) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The JSON with the data's "images/..." paths turned into addresses of this server. */
    private fun absoluteImages(json: JsonElement): JsonElement = when {
        json.isJsonArray -> JsonArray().apply { json.asJsonArray.forEach { add(absoluteImages(it)) } }
        json.isJsonObject -> JsonObject().apply { json.asJsonObject.entrySet().forEach { (k, v) -> add(k, absoluteImages(v)) } }
        json.isJsonPrimitive && json.asJsonPrimitive.isString && json.asString.startsWith("images/") -> JsonPrimitive(url + json.asString)
        else -> json
    }

    private fun query(raw: String?) = JsonObject().apply {
        raw?.split('&')?.filter { it.contains('=') }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"))
        }
    }

    companion object {
        fun start(port: Int = 0, seed: File = File("stubs/server/seed.json")): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = StubServer(http, Store(seed), File(seed.parentFile, "images"))
            http.createContext("/") { server.handle(it) }
            http.executor = java.util.concurrent.Executors.newFixedThreadPool(4)
            http.start()
            return server
        }

        /** Runs the server alone: `main [port]`; prints the settings that point the app at it. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            server.settings().forEach { (k, v) -> println("-D$k=$v") }
        }
    }
}
