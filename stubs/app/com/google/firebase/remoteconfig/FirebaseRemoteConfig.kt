// Stand-in for Firebase Remote Config (its server is not here): defaults from the app's XML
// resource, fetched values from the stub server (remoteconfig), active once activated.
package com.google.firebase.remoteconfig

import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.StubServer
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String> = emptyMap()
    private var active: Map<String, String> = emptyMap()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var lastFetch = 0L

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlResourceParser.START_TAG -> tag = parser.name
                XmlResourceParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value" && key != null) defaults[key] = parser.text
                XmlResourceParser.END_TAG -> tag = null
            }
        }
        return Tasks.forResult(null)
    }

    /** Reaches the server unless the last fetch is more recent than both the interval given and the settings' minimum. */
    fun fetch(minimumIntervalInSeconds: Long): Task<Void> = Tasks.call(io) {
        val now = System.currentTimeMillis()
        // The wait here is the smaller of the argument and the settings' minimum. Firebase's
        // fetch(long) waits just the interval given, so in this stub a larger argument is cut down
        // to the settings' value.
        if (now - lastFetch >= 1000 * minOf(minimumIntervalInSeconds, settings.minimumFetchIntervalInSeconds)) {
            fetched = StubServer.get("remoteconfig").asJsonObject.entrySet().associate { it.key to it.value.asString }
            lastFetch = now
        }
        null
    }

    fun activate(): Task<Boolean> {
        val changed = active != fetched
        active = fetched
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()
        private val io = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getInstance() = instance
    }
}
