/*
 * Shows an edit field's length as "n / 500" in a TextView after each edit.
 */
package com.galdavo

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class CharCountWatcher(private val textLength: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Lengths of 500 or more leave the label at its last value.
        if (s.toString().length < 500) {
            textLength.text = "${s.toString().length} / 500"
        }
    }

}
