// Stand-in for the ShowMoreTextView library (not served): a text cut to its first lines with a
// coloured "more" after it; a tap shows the whole text with "less", and back.
package com.skyhope.showmoretextview

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ShowMoreTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var showingLine = Int.MAX_VALUE
    private var moreText = "more"
    private var lessText = "less"
    private var moreColor = Color.BLUE
    private var lessColor = Color.BLUE
    private var fullText: CharSequence = ""
    private var expanded = false
    private var updating = false

    init {
        setOnClickListener {
            expanded = !expanded
            show()
        }
    }

    fun setShowingLine(lines: Int) {
        showingLine = lines
        show()
    }

    fun addShowMoreText(text: String) {
        moreText = text
    }

    fun addShowLessText(text: String) {
        lessText = text
    }

    fun setShowMoreColor(color: Int) {
        moreColor = color
    }

    fun setShowLessTextColor(color: Int) {
        lessColor = color
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (!updating) fullText = text ?: ""
        super.setText(text, type)
        if (!updating) post { show() }
    }

    private fun show() {
        val layout = layout ?: return
        updating = true
        if (expanded) {
            super.setText(withLabel(fullText, lessText, lessColor), BufferType.SPANNABLE)
        } else if (layout.lineCount > showingLine && showingLine > 0) {
            val end = (layout.getLineEnd(showingLine - 1) - moreText.length - 4).coerceAtLeast(0)
            super.setText(withLabel(fullText.subSequence(0, end).toString() + "...", moreText, moreColor), BufferType.SPANNABLE)
        }
        updating = false
    }

    private fun withLabel(text: CharSequence, label: String, color: Int) = SpannableStringBuilder(text).append(" ").apply {
        append(label)
        setSpan(ForegroundColorSpan(color), length - label.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
