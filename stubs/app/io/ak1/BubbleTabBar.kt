// Stand-in for the BubbleTabBar library (not served): a row of tabs, one for each child view; a
// tap selects the tab, marks it and tells the listener the tab's id.
package io.ak1

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class BubbleTabBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: ((Int) -> Unit)? = null

    fun addBubbleListener(listener: (id: Int) -> Unit) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) getChildAt(i).setOnClickListener { setSelected(i, true) }
        mark(0)
    }

    fun setSelected(index: Int, callListener: Boolean) {
        val tab = getChildAt(index) ?: return
        mark(index)
        if (callListener) listener?.invoke(tab.id)
    }

    private fun mark(index: Int) {
        for (i in 0 until childCount) {
            val tab = getChildAt(i)
            tab.isSelected = i == index
            (tab as? TextView)?.setTextColor(if (i == index) Color.rgb(0xE8, 0x54, 0x2B) else Color.DKGRAY)
        }
    }
}
