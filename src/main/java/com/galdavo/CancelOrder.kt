/*
 * Adds a suspend extension to the order detail screen that sends the cancel request through the
 * shared Retrofit service and branches on the returned ApiResult. Every branch switches to the
 * main thread and dismisses the dialog first.
 */
package com.galdavo

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.utils.AlertUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * RetrofitFactory.credentials encodes the user and password into a Basic Authorization header value sent
 * with the cancel request.
 */
suspend fun OrderDetailActivity.cancelOrder(request: JsonObject) {
    when (val apiResult = safeApiCall(
        RetrofitFactory.service.cancelOrder(
            request,
            RetrofitFactory.credentials
        )
    )) {
        is ApiResult.Success -> {
            // UI calls are made on the main dispatcher because the caller's coroutine may be on
            // another thread.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                // The !! throws if the success result has no body, and then finish() is never
                // reached.
                showToast(apiResult.data!!.message)
                finish()
            }
        }
        is ApiResult.ApiError -> {
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                AlertUtil.showAlert(this@cancelOrder, apiResult.error.message)
            }
        }
        is ApiResult.Error -> {
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                // Here the failure is only logged, so the user sees the dialog close without any
                // message.
                apiResult.exception.printStackTrace()

            }
        }
    }
}
