package com.galdavo

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class ShowKeyboardOnFocus(private val taskTitleInput: EditText, private val activity: OrderStatusActivity) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Posted so the keyboard request runs after the focus change is processed. SHOW_IMPLICIT
        // marks it as not directly requested. Losing focus asks for nothing.
        if (hasFocus) taskTitleInput.post {
            val imm = activity
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(taskTitleInput, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
