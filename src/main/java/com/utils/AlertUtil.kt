/*
 * Shows modal AlertDialogs built from a caller's context and message text. Each dialog is
 * non-cancelable, so it closes only through one of its buttons. The confirming button dismisses
 * the dialog and then runs okHandler, which by default does nothing. Any exception while building
 * or showing a dialog is caught and only printed, so the caller gets no signal that nothing
 * appeared.
 */
package com.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.galdavo.R

object AlertUtil {

    fun showAlert(context: Context, sms: String?, okHandler: () -> Unit = {}) {
        try {

            val builder = AlertDialog.Builder(context)
            builder.setMessage(sms)
            // With cancelable off, the back key and touches outside the dialog do not close it.
            builder.setCancelable(false)

            builder.setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                okHandler()
            }
            // show() needs a context that can host a window; an exception from that lands in the
            // catch below.
            builder.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun showAlertWithTitle(context: Context, sms: String, okHandler: () -> Unit = {}) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Processing")
            builder.setMessage(sms)
            builder.setCancelable(false)

            builder.setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                okHandler()
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Yes closes the dialog and runs okHandler; No only closes it, so the handler runs on Yes
     * alone.
     */
    fun showAlertQty(context: Context, sms: String, okHandler: () -> Unit = {}) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Update cart")
            builder.setMessage(sms)
            builder.setCancelable(false)

            builder.setNegativeButton("No") { dialog, _ ->
                dialog.dismiss()

            }
            builder.setPositiveButton("Yes") { dialog, _ ->
                dialog.dismiss()
                okHandler()
            }
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same yes/no flow as showAlertQty, but with no title and with button labels read from string
     * resources.
     */
    fun showDualButtonAlert(context: Context, sms: String, okHandler: () -> Unit = {}) {
        try {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(sms)
            builder.setCancelable(false)

            builder.setPositiveButton(context.getString(R.string.yes)) { dialog, _ ->
                dialog.dismiss()
                okHandler()
            }
            builder.setNegativeButton(context.getString(R.string.no)) { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
