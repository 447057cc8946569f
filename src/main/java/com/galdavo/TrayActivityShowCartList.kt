/*
 * Renders the cart response into TrayActivity. The first cart entry fills the item and suggestion
 * adapters, the shared-preference cart copy, and the price, tax, promo, savings and credit fields.
 * An empty cart or an API error swaps the content views for the empty layout. After any successful
 * response, promo codes and delivery slots are requested. handlePromocode compares offers against
 * the disount_code set here.
 */
package com.galdavo

import android.view.View
import com.eldevio.ApiResult
import com.eldevio.showToast
import com.eldevio.strikeText
import com.models.CartModel
import com.utils.SharedPreference
import kotlinx.android.synthetic.main.activity_tray.*
import java.text.DecimalFormat

fun TrayActivity.showCartList(apiResult: ApiResult<CartModel>) {
    when (apiResult) {
        is ApiResult.Success -> {
            // A missing body or empty data list falls back to a default CartModel.Data, so the
            // reads below use its defaults instead of failing.
            val cartDetails = apiResult.data?.data?.firstOrNull() ?: CartModel.Data()
            // Suggested extras come from the same first entry; when they are null,
            // suggestedAdapter is left untouched.
            val offerList: ArrayList<CartModel.RestaurantDetails.CatData>? =
                apiResult.data?.data?.firstOrNull()?.restaurantDetails?.additional_item_data
            orderId = cartDetails.orderId
            restaurantId = cartDetails.restaurantDetails.id
            rest_name = cartDetails.restaurantDetails.name
            val cartItemList = cartDetails.cartItems
            // Items are ordered by createdAt before being handed to itemsAdapter.
            if (cartItemList.size > 1)
                cartItemList.sortBy { it.createdAt }
            itemsAdapter.addAll(cartDetails.cartItems)
            var itemName = ""
            offerList?.let { suggestedAdapter.addAll(it) }
            if (cartDetails.cartItems != null && cartDetails.cartItems!!.isNotEmpty()) {
                nestedScroll.visibility = View.VISIBLE
                bottomCard.visibility = View.VISIBLE
                linear_bottom.visibility = View.VISIBLE
                linear_empty.visibility = View.GONE
                // The stored cart copy is cleared, then refilled item by item from this response.
                val sharedPreference = SharedPreference()
                sharedPreference.clearSharedPreference(this)
                // Counters restart at zero so a repeated call does not add onto an earlier cart's
                // sums.
                total_item = 0
                total = 0.0
                var count = 0
                for (item in cartDetails.cartItems!!) {
                    sharedPreference.addFavorite(this, item)
                    itemName = item.itemName
                    val itemPrice = item.price.toDouble()
                    // This summed price is only a fallback, because total is overwritten by the
                    // server total below when that parses; for example, prices 120 and 80 leave
                    // 200.0 only if cartDetails.total fails to parse.
                    total += itemPrice
                    total_item++
                    count++
                    item.returant_id = restaurantId
                }
                // Two fixed decimals, so a credit of 12.5 shows as ₹ 12.50.
                val numberFormat = DecimalFormat("0.00")
                txtItemCount.text = "Items($count)"
                item_count.text = "$total_item items"
                // A server-side discount code turns the apply button into Remove and fills the
                // field; otherwise the code and field are reset to empty.
                if (!cartDetails.discount_code.isNullOrEmpty()) {
                    disount_code = cartDetails.discount_code
                    btnApplyCode.text = "Remove"
                    edtPromoCode.setText(cartDetails.discount_code)
                } else {
                    btnApplyCode.text = "Apply"
                    disount_code = ""
                    edtPromoCode.setText("")
                }
                cgst = cartDetails.cgst.toString()
                sgst = cartDetails.sgst.toString()
                delivery_fee_gst = cartDetails.delivery_fee_gst.toString()
                packaging_charges = cartDetails.packaging_charges.toString()
                total_tax = cartDetails.total_tax.toString()
                resturant_charges = cartDetails.delivery_fees.toString()
                // A subtotal that does not parse as a double leaves the previous subtotal in
                // place.
                try {
                    subtotal = cartDetails.subtotal.toDouble()
                } catch (e: Exception) {
                }
                try {
                    total = cartDetails.total.toDouble()
                } catch (e: java.lang.Exception) {
                }
                // The savings row hides only on the exact string "0.00"; a value like "0" would
                // still show it.
                if (cartDetails.total_saving.equals("0.00")) {
                    relative_saving.visibility = View.GONE
                } else {
                    relative_saving.visibility = View.VISIBLE
                    txtSavings.text = cartDetails.total_saving
                }
                is_valid_address = cartDetails.is_valid_address
                address_validation_message = cartDetails.address_validation_message
                if (cartDetails.is_valid_address == 1) {
                    showToast(this, cartDetails.address_validation_message)
                }
                txtSubTotal.text = "₹ " + cartDetails.subtotal
                txtTotal.text = "₹ " + cartDetails.original_price
                txtTotal.strikeText()
                txtDiscount.text = "₹ " + cartDetails.discount
                txtDeliveryCharges.text = "₹ " + cartDetails.delivery_fee
                txtRestCharges.text = getRestCharge(cartDetails)
                totalAmount = cartDetails.total
                // The amount shown carries the chosen tip, as updateTotal shows it.
                updateTotal(tip)
                credit_use = cartDetails.credit_use
                // With credit_use 1, the credit amount moves to the discount line and the button
                // offers removal; otherwise credits show as available and the discount line is
                // zero.
                if (credit_use == 1) {
                    txtCredits.text = "₹ 0.00"
                    btnUseCredits.text = "Remove"
                    // An empty total_credit shows ₹ 0.00 rather than being parsed.
                    if (total_credit.isNotEmpty()) {
                        txtCDiscount.text = "₹ " + numberFormat.format(total_credit.toDouble())
                    } else {
                        txtCDiscount.text = "₹ 0.00"
                    }
                } else {
                    btnUseCredits.text = "Use"
                    if (total_credit.isNotEmpty()) {
                        txtCredits.text = "₹ " + numberFormat.format(total_credit.toDouble())
                    } else {
                        txtCredits.text = "₹ 0.00"
                    }
                    txtCDiscount.text = "₹ 0.00"
                }
            } else {
                nestedScroll.visibility = View.GONE
                bottomCard.visibility = View.GONE
                linear_bottom.visibility = View.GONE
                linear_empty.visibility = View.VISIBLE
            }
            // These run for an empty cart too, but not after an API error.
            getPromocode()
            getDeliveryLaterTimeSlot()
        }
        is ApiResult.ApiError -> {
            nestedScroll.visibility = View.GONE
            bottomCard.visibility = View.GONE
            linear_bottom.visibility = View.GONE
            linear_empty.visibility = View.VISIBLE
        }
        is ApiResult.Error -> {
            apiResult.exception.printStackTrace()
        }
    }
}
