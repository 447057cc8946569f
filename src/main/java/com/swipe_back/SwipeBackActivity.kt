/*
 * Sees every touch before the views do. A press that starts within 24 dp of the left edge is
 * remembered. If it is released more than a third of the window's width to the right, the screen
 * goes back and the release is consumed.
 */
package com.swipe_back

import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that a swipe from its left edge to the right closes, like the back button.
 */
open class SwipeBackActivity : AppCompatActivity() {
    private var startX = -1f

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val edge = EDGE_DP * resources.displayMetrics.density
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startX = if (event.x <= edge) event.x else -1f
            MotionEvent.ACTION_UP -> {
                // In a 1080 px wide window the finger must travel over 360 px.
                if (startX >= 0 && event.x - startX > window.decorView.width / 3f) {
                    startX = -1f
                    onBackPressed()
                    return true
                }
                startX = -1f
            }
        }
        return super.dispatchTouchEvent(event)
    }

    companion object {
        private const val EDGE_DP = 24
    }
}
