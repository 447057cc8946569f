/*
 * Swaps in a given Typeface for spanned text, both when drawing and when measuring, so that width
 * and rendering agree; any style the old typeface had but the new one lacks is imitated.
 */
package com.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds,
            newType
        )
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint,
            newType
        )
    }

    // Fakes the bold/italic style of the current typeface that the new typeface lacks.
    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int
        val old = paint.typeface
        oldStyle = old?.style ?: 0
        // E.g. old BOLD_ITALIC (3) and new ITALIC (2) give 3 and not 2 = 1, so only bold is faked;
        // a null old typeface counts as style 0.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }

}
