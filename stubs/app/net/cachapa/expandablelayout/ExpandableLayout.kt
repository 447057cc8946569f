// Stand-in for the expandablelayout library (not served): a panel that shows its content when
// expanded and hides it when collapsed; it starts collapsed.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var isExpanded = false
        private set

    init {
        visibility = GONE
    }

    fun expand() {
        isExpanded = true
        visibility = VISIBLE
    }

    fun collapse() {
        isExpanded = false
        visibility = GONE
    }
}
