// Stand-in for Firebase Instance ID (its server is not here): the push token comes from the stub
// server (iid/token) on first use and is kept for the rest of the run.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.StubServer
import java.util.concurrent.Executors

class FirebaseInstanceId private constructor() {
    private var token: String? = null

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.call(io) {
            val known = token ?: StubServer.get("iid/token").asJsonObject.get("token").asString
            token = known
            InstanceIdResult(known)
        }

    companion object {
        private val instance = FirebaseInstanceId()
        private val io = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getInstance() = instance
    }
}
