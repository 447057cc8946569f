/*
 * Colours the first occurrence of a substring within a RadioButton's text with the app's primary
 * colour.
 */
package com.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.galdavo.R

fun RadioButton.setSpannableColor(fullStr: String, dynamicStr: String) {
    val str = SpannableString(fullStr)
    // dynamicStr must occur in fullStr; otherwise indexOf gives -1 and the span range is invalid.
    val startIndexStr = fullStr.indexOf(dynamicStr)
    str.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                this.context,
                R.color.colorPrimary
            )
        ), startIndexStr, startIndexStr + dynamicStr.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    this.setText(str)
}
