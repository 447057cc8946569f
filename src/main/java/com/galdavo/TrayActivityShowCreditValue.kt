/*
 * Closes the progress dialog for every outcome, then on success stores total_credit as text and
 * shows it; a null body is caught, leaving both unchanged.
 */
package com.galdavo

import android.annotation.SuppressLint
import com.eldevio.ApiResult
import com.models.CreditModel
import kotlinx.android.synthetic.main.activity_tray.*

@SuppressLint("SetTextI18n")
fun TrayActivity.showCreditValue(apiResult: ApiResult<CreditModel>) {
    dialog.dismiss()
    when(apiResult) {
        is ApiResult.Success -> {
            try {
                total_credit = apiResult.data?.data!!.total_credit.toString()
                txtCredits.text = apiResult.data?.data!!.total_credit.toString()
            } catch (e: Exception) {}
        }
        is ApiResult.ApiError -> {}
        is ApiResult.Error -> apiResult.exception.printStackTrace()
    }
}
