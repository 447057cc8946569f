/*
 * Posts a cancel-order request with the factory's credentials, then on the main thread closes the
 * activity's dialog and reports the outcome.
 */
package com.galdavo

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.models.FavModel
import com.utils.AlertUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun OrderStatusActivity.cancelOrder(request: JsonObject) {
    val result: ApiResult<FavModel> = safeApiCall(
        RetrofitFactory.service.cancelOrder(
            request,
            RetrofitFactory.credentials
        )
    )
    withContext(Dispatchers.Main) {
        // The dialog is dismissed before branching, so it closes on every outcome.
        dialog.dismiss()
        when (result) {
            is ApiResult.Success -> {
                showToast(this@cancelOrder, result.data!!.message)
                finish()
            }
            is ApiResult.Error -> {
                // Exceptions are only printed, so the activity stays open with no message.
                result.exception.printStackTrace()
            }
            is ApiResult.ApiError -> {
                AlertUtil.showAlert(this@cancelOrder, result.error.message)
            }
        }
    }
}
