/*
 * Applies a promo API result: it sets the promo field, toasts the server message, reloads the cart
 * and closes the optional dialog.
 */
package com.galdavo

import android.app.Dialog
import android.widget.TextView
import com.eldevio.ApiResult
import com.eldevio.showToast
import com.models.ApplyPromo

fun TrayActivity.applyPromoResult(apiResult: ApiResult<ApplyPromo>, coupon : String, dialog: Dialog?) {
    when (apiResult) {
        is ApiResult.Success -> {
            // A coupon of "0" clears the field rather than showing it.
            if (coupon == "0") {
                findViewById<TextView>(R.id.edtPromoCode).text = ""
            } else {
                findViewById<TextView>(R.id.edtPromoCode).text = coupon
            }
            showToast(this, apiResult.data!!.message)
            getCartList()
            dialog?.dismiss()
        }
        is ApiResult.ApiError -> {
            showToast(this, apiResult.error.message)
            getCartList()
            dialog?.dismiss()
        }
        is ApiResult.Error -> {
            // An exception leaves the dialog open and the cart not reloaded.
            apiResult.exception.printStackTrace()
        }
    }
}
