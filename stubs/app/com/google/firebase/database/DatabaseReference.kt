// Stand-in for Firebase Realtime Database (its server is not here): a path in the database.
package com.google.firebase.database

class DatabaseReference internal constructor(path: String) : Query(path) {
    fun child(name: String) = DatabaseReference(if (path.isEmpty()) name else "$path/$name")
}
