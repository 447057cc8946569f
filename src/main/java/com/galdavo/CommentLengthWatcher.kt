/*
 * Keeps a "length / 500" label in step with the text of a comment field, updating it only after
 * each edit.
 */
package com.galdavo

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class CommentLengthWatcher(private val textLength: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        val input = s.toString()
        // At 500 characters or more the label is not updated, so typing the 500th character leaves
        // it showing "499 / 500".
        if (input.length < 500) {
            textLength.text = "${input.length} / 500"
        }
    }
}
