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
    var referralCode: String = ""
)

class Store(seedFile: File) {
    val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
    private val ids = AtomicInteger(100)
    fun nextId() = ids.incrementAndGet().toString()

    val users = ArrayList<User>()
    /** The last code sent to each phone number. */
    val otps = HashMap<String, String>()
    /** Phone numbers verified by a code before any account took them. */
    val verified = HashSet<String>()
    /** Users who proved, by a code, that they may set a new password. */
    val resetAllowed = HashSet<String>()
    /** Addresses from which the service is not offered. */
    val blockedIps = HashSet<String>(seed.getAsJsonArray("blocked_ips").map { it.asString })

    fun user(id: String) = users.firstOrNull { it.id == id }

    /** Texts a new 4-digit code to the phone; the code is kept to check it later. */
    fun sendOtp(phone: String): String {
        val otp = (1000..9999).random().toString()
        otps[phone] = otp
        return otp
    }

    fun checkOtp(phone: String, otp: String) = otp.isNotEmpty() && otps[phone] == otp
}
