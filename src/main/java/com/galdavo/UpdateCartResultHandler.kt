/*
 * Handles a cart update result. Success schedules a delayed cart reload through RefreshCartTask,
 * API errors show an alert, and other failures print the trace.
 */
package com.galdavo

import com.eldevio.ApiResult
import com.models.AddToCartModel
import com.utils.AlertUtil
import java.util.Timer

class UpdateCartResultHandler(
    private val apiResult: ApiResult<AddToCartModel>,
    private val activity: TrayActivity
) {

    fun handle() {
        when (apiResult) {
            is ApiResult.Success -> {

                // Restart the timer so the cart is reloaded once after DELAY
                activity.timer.cancel()
                // A cancelled Timer accepts no new tasks, so a fresh one is needed. Updates
                // arriving within DELAY keep pushing the reload back.
                activity.timer = Timer()
                activity.timer.schedule(
                    RefreshCartTask(activity),
                    activity.DELAY
                )


            }

            is ApiResult.ApiError -> {
                AlertUtil.showAlert(activity, apiResult.error.message)
            }

            is ApiResult.Error -> {
                apiResult.exception.printStackTrace()
            }
        }
    }
}
