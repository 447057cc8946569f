// Stand-in for the PageIndicatorView library (not served): a dot for each page of a ViewPager,
// the current one filled.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var pager: ViewPager? = null
    /**
     * Colours and sizes are fixed here, and no piv_ XML attributes are read. The library takes
     * these from the layout.
     */
    private val selected = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE8, 0x54, 0x2B) }
    private val other = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val radius = 4 * resources.displayMetrics.density

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        requestLayout()
    }

    private val count get() = pager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((count * 4 * radius).toInt(), widthMeasureSpec), resolveSize((4 * radius).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val start = (width - count * 4 * radius) / 2 + 2 * radius
        for (i in 0 until count) {
            canvas.drawCircle(start + i * 4 * radius, height / 2f, radius, if (i == pager?.currentItem) selected else other)
        }
    }
}
