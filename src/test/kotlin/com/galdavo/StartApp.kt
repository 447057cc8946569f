package com.galdavo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: does the host's part and no more. It starts the stub server, points the app at it,
 * opens SplashActivity and follows the app from screen to screen on its own, saving a picture of
 * each screen under target/screens. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun run() {
        val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var screen: Activity = AppDriver.start(SplashActivity::class.java)
        for (n in 1..10) {
            AppDriver.waitUntil("the screen to settle", 5) { true }
            save(screen, File(dir, "%02d-%s.png".format(n, screen.javaClass.simpleName)))
            screen = try {
                AppDriver.next(screen, 10)
            } catch (e: AssertionError) {
                break
            }
        }
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
