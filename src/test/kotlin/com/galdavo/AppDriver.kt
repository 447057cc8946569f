package com.galdavo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.galdavo.stub.StubServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app as a user would under Robolectric, against the stub server: the main thread is
 * let run while the app's requests go to the server and come back.
 */
object AppDriver {
    val server: StubServer by lazy { StubServer.start().also { it.settings().forEach { (k, v) -> System.setProperty(k, v) } } }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Lets the app run, a little time at once, until the condition holds. */
    fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)): T {
        server
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The screen the activity opens next, started as the system would start it. */
    fun next(from: Activity, seconds: Long = 20): Activity {
        var intent: Intent? = null
        waitUntil("a screen after ${from.javaClass.simpleName}", seconds) {
            intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
