// Stand-in for the AndroidSwipeLayout library (not served): a row whose first child is the panel
// revealed by dragging the second child (the surface) away from the edge the panel was added for.
package com.daimajia.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class SwipeLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    enum class ShowMode { LayDown, PullOut }
    enum class DragEdge { Left, Right, Top, Bottom }

    var showMode = ShowMode.PullOut
    private val edges = HashMap<DragEdge, View>()
    private var downX = 0f

    fun addDrag(edge: DragEdge, child: View) {
        edges[edge] = child
        child.visibility = View.INVISIBLE
    }

    private val surface get() = getChildAt(childCount - 1)

    /** Shows the surface again, the panel hidden. */
    fun close(smooth: Boolean) = move(false)

    private fun move(open: Boolean) {
        val panel = edges[DragEdge.Right] ?: edges[DragEdge.Left] ?: return
        panel.visibility = if (open) View.VISIBLE else View.INVISIBLE
        val width = panel.width.toFloat()
        val sign = if (edges.containsKey(DragEdge.Right)) -1 else 1
        surface.translationX = if (open) sign * width else 0f
        if (showMode == ShowMode.PullOut) panel.translationX = if (open) 0f else -sign * width
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) downX = event.x
        return event.action == MotionEvent.ACTION_MOVE && Math.abs(event.x - downX) > 24
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val toLeft = event.x < downX
            move(if (edges.containsKey(DragEdge.Right)) toLeft else !toLeft)
        }
        return true
    }
}
