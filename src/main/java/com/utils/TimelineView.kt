package com.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.galdavo.R

/**
 * One row's part of a vertical timeline: a marker with a line above it (but on the first row) and
 * a line below it (but on the last row).
 */
class TimelineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private var lineType = NORMAL

    fun initLine(viewType: Int) {
        lineType = viewType
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        val y = height / 2f
        val radius = minOf(width, height) / 4f
        if (lineType == NORMAL || lineType == END) canvas.drawLine(x, 0f, x, y - radius, paint)
        if (lineType == NORMAL || lineType == START) canvas.drawLine(x, y + radius, x, height.toFloat(), paint)
        canvas.drawCircle(x, y, radius, paint)
    }

    companion object {
        const val NORMAL = 0
        const val START = 1
        const val END = 2
        const val ONLYONE = 3

        fun getTimeLineViewType(position: Int, totalSize: Int): Int = when {
            totalSize == 1 -> ONLYONE
            position == 0 -> START
            position == totalSize - 1 -> END
            else -> NORMAL
        }
    }
}
