/*
 * Handles the removal result. Success reloads the cart list so the screen drops the removed item,
 * an API error shows its message, and other failures only print the trace.
 */
package com.galdavo

import com.eldevio.ApiResult
import com.models.AddToCartModel
import com.utils.AlertUtil

internal class RemoveCartItemResultHandler(
    private val apiResult: ApiResult<AddToCartModel>,
    private val activity: TrayActivity
) {

    fun handle() {
        when (apiResult) {
            is ApiResult.Success -> activity.getCartList()
            is ApiResult.ApiError -> AlertUtil.showAlert(activity,apiResult.error.message)
            is ApiResult.Error -> apiResult.exception.printStackTrace()
        }
    }
}
