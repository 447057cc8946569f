/*
 * Renders an order-detail API result on OrderStatusActivity. It keeps the first returned order and
 * its restaurant phone on the activity and writes restaurant, address, item count and order id
 * into the views. It then maps the numeric status to a progress-step setter and the cancel
 * button's visibility, and fills each step's date from the order history. Failures are printed or
 * shown as an alert.
 */
package com.galdavo

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.google.android.material.button.MaterialButton
import com.models.EventRating
import com.models.OrderDetailModel
import com.utils.AlertUtil

fun OrderStatusActivity.showOrderDetails(event: EventRating?, result: ApiResult<OrderDetailModel>) {
    // Only a null event dismisses the dialog, posted through runOnUiThread so the dismissal runs
    // on the main thread; a non-null event leaves the dialog as it is.
    if (event == null) {
        runOnUiThread {
            dialog.dismiss()
        }
    }
    when (result) {
        is ApiResult.Success -> {
            // Only the first order is used; null data or an empty list throws here.
            modelDetails = result.data?.data?.get(0)!!
            // phone is the number CallPermissionResult dials once the call permission is granted.
            phone = modelDetails.restaurant_details.contact_number
            findViewById<TextView>(R.id.txtRestName).text = modelDetails.restaurant_details.name
            findViewById<TextView>(R.id.txtRestaurantAddress).text = modelDetails.address
            // The filter keeps every item, so count equals order_items.size; three items give "3 x
            // items in order".
            val count = modelDetails.order_items.filterIndexed { index, orderItem ->
                true
            }.count()
            // Tapping the item count opens the full order details
            findViewById<TextView>(R.id.txtItems).setOnClickListener {
                val intent = Intent(this, OrderDetailActivity::class.java)
                // The extra carries the activity's order_id, not the loaded model.
                intent.putExtra("model", order_id)
                startActivity(intent)
            }
            findViewById<TextView>(R.id.txtItems).text = "$count x items in order"
            val addrestype = modelDetails.delivery_address_type
            var address = ""
            // Address type codes: "1" is Home, "2" is Office, and any other value is Other.
            if (addrestype == "1") {
                address = "Home"
            } else if (addrestype == "2") {
                address = "Office"
            } else {
                address = "Other"
            }
            findViewById<TextView>(R.id.txtOrderId).text = "Order #" + modelDetails.order_id
            // Pickup orders show the first and last names stored in preferences instead of a
            // delivery address.
            if (modelDetails.delivery_type == "Pickup") {
                findViewById<TextView>(R.id.txtDeliveryAddress).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtDeliveryAddress).text =
                    getPreferenceString(
                        this@showOrderDetails,
                        "first_name"
                    ) + " " + getPreferenceString(this@showOrderDetails, "last_name")
                findViewById<TextView>(R.id.txtDeliveryAddressType).text =
                    "Pick up Order"
            } else {
                findViewById<TextView>(R.id.txtDeliveryAddress).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtDeliveryAddressType).text = address
                findViewById<TextView>(R.id.txtDeliveryAddress).text = modelDetails.delivery_address
            }
            findViewById<TextView>(R.id.txtOrderStatus).text = modelDetails.order_status
            // status_id picks the progress step: 0 shows the cancel button and the placed step, 1
            // is confirmed, 2 and 3 are preparation, 4 is pickup, 6 and 9 are delivered, 7 and 8
            // close the screen, and anything else, such as 5, only hides the cancel button.
            if (modelDetails.status_id == 0) {
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.VISIBLE
                setPlacedView()
            } else if (modelDetails.status_id == 1) {
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
                setOrderConfirmed()
            } else if (modelDetails.status_id == 2 || modelDetails.status_id == 3) {
                setOrderPrepartion()
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
            } else if (modelDetails.status_id == 4) {
                setOrderPickup()
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
            } else if (modelDetails.status_id == 6) {
                setOrderDeliverd()
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
            } else if (modelDetails.status_id == 7) {
                finish()
            } else if (modelDetails.status_id == 9) {
                setOrderDeliverd()
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
            } else if (modelDetails.status_id == 8) {
                finish()
            } else {
                findViewById<MaterialButton>(R.id.btnCancelOrder).visibility = View.GONE
            }
            findViewById<TextView>(R.id.txtOrderPlacedDate).text = modelDetails.created_date
            // Each history entry with status "1", "2"/"3" or "4" writes its date into the matching
            // step; if several share a step, the last one in the list wins.
            modelDetails.order_history.forEach { data ->
                if (data.status_id == "1") {
                    findViewById<TextView>(R.id.txtConfirmedDate).text = data.created_date
                } else if (data.status_id == "2" || data.status_id == "3") {
                    findViewById<TextView>(R.id.txtPreparationDate).text = data.created_date
                } else if (data.status_id == "4") {
                    findViewById<TextView>(R.id.txtPickedDate).text = data.created_date
                }
            }

        }
        is ApiResult.Error -> {
            // Exceptions are only printed, so the views keep their previous contents.
            result.exception.printStackTrace()
        }
        is ApiResult.ApiError -> {
            AlertUtil.showAlert(this, result.error.message)
        }
    }
}
