/*
 * On any focus change of its EditText, asks the activity's input method manager to show the soft
 * keyboard for that field.
 */
package com.galdavo

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class FocusKeyboardListener(
    private val inputTaskTitle: EditText,
    private val activity: OrderDetailActivity
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // post defers the request to the view's message queue, so it runs after the focus change
        // has been applied rather than during it.
        inputTaskTitle.post {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(inputTaskTitle, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
