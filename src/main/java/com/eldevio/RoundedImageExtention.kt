/*
 * View helpers: one defers a callback to the next layout pass, the other detaches a view from its
 * parent on the main thread.
 */
package com.eldevio

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the callback once, on the next global layout pass.
 */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Unregistering before invoking keeps the callback from running on later layout
            // passes.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}

suspend fun View.remove() {
    withContext(Dispatchers.Main) {
        (this@remove.parent as ViewGroup).removeView(this@remove)
    }
}
