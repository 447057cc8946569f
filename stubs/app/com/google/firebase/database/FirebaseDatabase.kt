// Stand-in for Firebase Realtime Database (its server is not here): the database's root.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference("")

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
