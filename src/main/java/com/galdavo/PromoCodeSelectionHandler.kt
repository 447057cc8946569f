/*
 * Reacts to a promo code picked from a list. The value "0" clears the field and applies an empty
 * promo. Any other code is stored in the shared Ref so the caller sees it.
 */
package com.galdavo

import android.app.Dialog
import android.widget.EditText
import kotlin.jvm.internal.Ref

internal class PromoCodeSelectionHandler(
    private val code: Ref.ObjectRef<String>,
    private val dialog: Dialog,
    private val activity: TrayActivity,
    private val promoDialog: Dialog
) : (String) -> Unit {

    override fun invoke(item: String) {
        if (item == "0") {
            code.element = "0"
            dialog.findViewById<EditText>(R.id.edtDialogCode).setText("")
            activity.applyPromo("", promoDialog)
        } else {
            code.element = item
            dialog.findViewById<EditText>(R.id.edtDialogCode).setText(item)
            // Places the cursor after the inserted code.
            dialog.findViewById<EditText>(R.id.edtDialogCode).setSelection(item.length)
        }
    }
}
