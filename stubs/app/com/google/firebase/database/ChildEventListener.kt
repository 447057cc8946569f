// Stand-in for Firebase Realtime Database (its server is not here): told of a path's children.
package com.google.firebase.database

interface ChildEventListener
