/*
 * Handles the result of one add-to-cart API call made for OrderDetailActivity. Each successful
 * call adds one to the activity's api_count, and the tray screen opens once that counter equals
 * the activity's count.
 */
package com.galdavo

import android.content.Intent
import com.eldevio.ApiResult
import com.eldevio.showToast
import com.models.AddToCartModel
import com.utils.AlertUtil

class CartUpdateHandler(private val apiResult: ApiResult<AddToCartModel>, private val activity: OrderDetailActivity) {
    fun update() {
        when (apiResult) {
            is ApiResult.Success -> {
                // The `!!` throws if a Success carries null data; status false means the server
                // refused the item, and its message is shown instead.
                if (apiResult.data!!.status) {
                    activity.api_count+=1
                    // Because the check is for equality, the tray screen opens only on the success
                    // that brings api_count to count; any later success pushes the counter past it
                    // and opens nothing.
                    if (activity.api_count==activity.count){
                        activity.startActivity(Intent(activity, TrayActivity::class.java).apply {
                            putExtra("reorder", true)
                        })
                    }

                } else {
                    showToast(activity,apiResult.data!!.message)
                }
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
