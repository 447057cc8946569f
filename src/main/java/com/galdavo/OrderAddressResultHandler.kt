/*
 * Handles the result of setting an order's address once the request returns, first closing the
 * activity's dialog on every outcome. On success it saves the returned available_status preference
 * and reads it back. A Closed status only shows a toast. Any other status opens the payment method
 * screen with the order details. API errors show an alert, and other failures only print the stack
 * trace.
 */
package com.galdavo

import android.content.Intent
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import com.eldevio.showToast
import com.models.OrderAddressModel
import com.utils.AlertUtil

internal class OrderAddressResultHandler(
    private val activity: TrayActivity,
    private val apiResult: ApiResult<OrderAddressModel>,
    private val orderId: String
) {

    fun handle() {
        activity.dialog.dismiss()
        when (apiResult) {
            is ApiResult.Success -> {
                val orderAddressModel = apiResult.data!!
                activity.setPreference("available_status", orderAddressModel.data.available_status)
                if (activity.getPreferenceString("available_status") == "Closed") {
                    activity.showToast("Delivery is not available from this restaurant at present")
                } else {
                    // The tip is added to the activity's total, and the sum is sent as a string.
                    // For example, total 250.0 and tip 20 give 270.0, sent as "270.0".
                    val total = activity.total + activity.tip.toDouble()
                    activity.startActivity(
                        Intent(activity, PaymentMethodActivity::class.java)
                            .putExtra("address_id", activity.addressesModel.id)
                            .putExtra("order_id", orderId)
                            .putExtra("delivery_type", activity.deliveryType)
                            .putExtra("total", total.toString())
                            .putExtra("timeSlot", activity.timeSlot)
                            .putExtra("tip", activity.tip)
                            .putExtra("total_item", activity.total_item.toString())
                    )
                }
            }
            is ApiResult.ApiError -> AlertUtil.showAlert(activity,apiResult.error.message)
            is ApiResult.Error -> apiResult.exception.printStackTrace()
        }
    }
}
