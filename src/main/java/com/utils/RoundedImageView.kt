/*
 * Clips every draw of the image to a rectangle the size of the view, with its corners rounded.
 */
package com.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view with rounded corners (8 dp).
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val clip = Path()
    /**
     * Converted to pixels once at construction, so at density 2.0 the corners round by 16 px.
     */
    private val radius = 8 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        clip.reset()
        clip.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.save()
        // save and restore limit the clip to the image drawn by super.
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
