// Stand-in for Firebase Realtime Database (its server is not here): a value listener reads the
// path from the stub server at once and then every two seconds, and is told on the main thread
// each time the value differs from the last one it was told.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.firebase.StubServer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

open class Query internal constructor(internal val path: String) {
    private val watching = HashMap<ValueEventListener, ScheduledFuture<*>>()

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        var last: String? = null
        watching[listener] = poller.scheduleWithFixedDelay({
            try {
                val value = StubServer.get("database/$path.json")
                if (value.toString() != last) {
                    last = value.toString()
                    main.post { if (watching.containsKey(listener)) listener.onDataChange(DataSnapshot(value)) }
                }
            } catch (e: Exception) {
                // The next read tries again, as the real client keeps its listeners while offline.
            }
        }, 0, 2, TimeUnit.SECONDS)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        watching.remove(listener)?.cancel(false)
    }

    fun removeEventListener(listener: ChildEventListener) {
    }

    companion object {
        private val poller = Executors.newSingleThreadScheduledExecutor { Thread(it, "database").apply { isDaemon = true } }
        private val main = Handler(Looper.getMainLooper())
    }
}
