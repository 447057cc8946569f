// Stand-in for Firebase Realtime Database (its server is not here): why a listener was stopped.
package com.google.firebase.database

class DatabaseError internal constructor()
