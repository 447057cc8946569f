/*
 * Handles a FavModel API result: success does nothing, an API error shows its message in an alert,
 * and an exception prints its stack trace.
 */
package com.galdavo

import com.eldevio.ApiResult
import com.models.FavModel
import com.utils.AlertUtil

fun TrayActivity.additionalNotesResult(apiResult: ApiResult<FavModel>) {
    when (apiResult) {
        is ApiResult.Success -> {
        }
        is ApiResult.ApiError -> {
            AlertUtil.showAlert(this, apiResult.error.message)
        }
        is ApiResult.Error -> {
            apiResult.exception.printStackTrace()
        }
    }
}
