// Stand-in for the RangeSeekBar library (not served): a bar from 0 to 1000 with two thumbs; a drag
// moves the nearer thumb and tells the listener.
package com.jaygoo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.text.DecimalFormat

open class RangeSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, private val vertical: Boolean = false
) : View(context, attrs) {

    /**
     * The range is fixed at 0 to 1000, and none of the library's rsb_ XML attributes are read. The
     * library takes its range and look from those attributes and can change the range through
     * setRange.
     */
    private val min = 0f
    private val max = 1000f
    private var left = min
    private var right = max
    private var format = DecimalFormat("0.0")
    private var listener: OnRangeChangedListener? = null
    private var draggingLeft = false
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 6f }
    private val range = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE8, 0x54, 0x2B); strokeWidth = 6f }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 14 * resources.displayMetrics.scaledDensity }

    fun setProgress(leftValue: Float, rightValue: Float) {
        left = leftValue.coerceIn(min, max)
        right = rightValue.coerceIn(left, max)
        invalidate()
        listener?.onRangeChanged(this, left, right, false)
    }

    fun setIndicatorTextDecimalFormat(pattern: String) {
        format = DecimalFormat(pattern)
        invalidate()
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener) {
        this.listener = listener
    }

    private val length get() = (if (vertical) height else width) - 2 * pad
    private val pad get() = 24 * resources.displayMetrics.density

    private fun at(value: Float) = pad + (value - min) / (max - min) * length

    override fun onDraw(canvas: Canvas) {
        val across = (if (vertical) width else height) / 2f
        fun line(a: Float, b: Float, paint: Paint) =
            if (vertical) canvas.drawLine(across, a, across, b, paint) else canvas.drawLine(a, across, b, across, paint)
        line(at(min), at(max), bar)
        line(at(left), at(right), range)
        for (value in floatArrayOf(left, right)) {
            if (vertical) canvas.drawCircle(across, at(value), 12f, range) else canvas.drawCircle(at(value), across, 12f, range)
            val text = format.format(value)
            if (vertical) canvas.drawText(text, across + 20f, at(value), label) else canvas.drawText(text, at(value), across - 20f, label)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val position = if (vertical) event.y else event.x
        val value = (min + (position - pad) / length * (max - min)).coerceIn(min, max)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                draggingLeft = Math.abs(value - left) <= Math.abs(value - right)
                listener?.onStartTrackingTouch(this, draggingLeft)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                if (draggingLeft) left = value.coerceAtMost(right) else right = value.coerceAtLeast(left)
                invalidate()
                listener?.onRangeChanged(this, left, right, true)
                if (event.action == MotionEvent.ACTION_UP) listener?.onStopTrackingTouch(this, draggingLeft)
            }
        }
        return true
    }
}
