// Stand-in for Firebase Realtime Database (its server is not here): the value at a path.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement

class DataSnapshot internal constructor(private val value: JsonElement) {
    /** The value as an object of the class, null when nothing is stored there. */
    fun <T> getValue(type: Class<T>): T? = if (value.isJsonNull) null else Gson().fromJson(value, type)
}
