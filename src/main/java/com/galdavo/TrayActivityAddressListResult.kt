/*
 * Turns an address-list API result into the delivery address shown in both the now and later text
 * views, then reloads the cart through getCartList. On success the chosen address is stored in
 * TrayActivity's addressesModel; a failure in that step, or an API error, falls back to "Add
 * address".
 */
package com.galdavo

import android.widget.TextView
import com.eldevio.ApiResult
import com.models.AddressListModel

fun TrayActivity.addressListResult(apiResult: ApiResult<AddressListModel>) {
    when (apiResult) {
        is ApiResult.Success -> {
            var addressList = apiResult.data?.data ?: ArrayList()
            try {
                // Use the last address marked as default, otherwise the first one
                var position = 0
                for (i in addressList.indices) {
                    if (addressList[i].isDefault() == "2") {
                        position = i
                    }
                }
                // Re-reads the list with !!, so null data or an empty list (index 0 out of range)
                // throws and lands in the catch below.
                addressesModel = apiResult.data?.data!![position]
                // Example: addressType "2", flat_no "4B", address "Main St" gives "Office -
                // 4B,Main St".
                val userType = if (addressesModel.addressType == "1") {
                    "Home"
                } else if (addressesModel.addressType == "2") {
                    "Office"
                } else {
                    "Other"
                }

                // Other addresses show otherName in place of the type label.
                if (userType == "Other") {
                    findViewById<TextView>(R.id.txt_address_now).text =
                        addressesModel.otherName + " - " + addressesModel.flat_no + "," + addressesModel.address
                    findViewById<TextView>(R.id.txt_address_later).text =
                        addressesModel.otherName + " - " + addressesModel.flat_no + "," + addressesModel.address
                } else {
                    findViewById<TextView>(R.id.txt_address_now).text =
                        userType + " - " + addressesModel.flat_no + "," + addressesModel.address
                    findViewById<TextView>(R.id.txt_address_later).text =
                        userType + " - " + addressesModel.flat_no + "," + addressesModel.address
                }

                getCartList()
            } catch (e: Exception) {
                findViewById<TextView>(R.id.txt_address_now).text = "Add address"
                findViewById<TextView>(R.id.txt_address_later).text = "Add address"

                getCartList()
            }
        }
        is ApiResult.ApiError -> {
            getCartList()
            findViewById<TextView>(R.id.txt_address_now).text = "Add address"
            findViewById<TextView>(R.id.txt_address_later).text = "Add address"
        }
        is ApiResult.Error -> {
            // Unlike the other branches, an exception leaves the text views unchanged and does not
            // reload the cart.
            apiResult.exception.printStackTrace()
        }
    }
}
