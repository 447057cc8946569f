/*
 * Stores delivery-later time slots on TrayActivity; isTimeSlot is true only when a non-empty slot
 * list arrives, and an API error sets it false.
 */
package com.galdavo

import com.eldevio.ApiResult
import com.models.TimeSlotModel

fun TrayActivity.handleDeliveryLaterTimeSlot(apiResult: ApiResult<TimeSlotModel>) {
    when(apiResult) {
        is ApiResult.Success -> {
            listSlot = apiResult.data!!.data.slot
            isTimeSlot = listSlot != null && !listSlot.isNullOrEmpty()
            // Setting direct_promo first keeps later responses from applying the coupon again
            // while the flag stays true.
            if (!direct_promo && coupon.isNotEmpty()) {
                direct_promo = true
                applyPromo(coupon, null)
            }
        }
        is ApiResult.ApiError -> {
            if (!direct_promo && coupon.isNotEmpty()) {
                direct_promo = true
                applyPromo(coupon, null)
            }
            isTimeSlot = false
        }
        is ApiResult.Error -> apiResult.exception.printStackTrace()
    }
}
