/*
 * Handles the restaurant-offer response. On success it stores the offers in list and sets isPromo
 * and the promo button label from whether any exist. It then marks as applied each offer whose
 * coupon_code equals disount_code.
 */
package com.galdavo

import android.annotation.SuppressLint
import com.eldevio.ApiResult
import com.models.RestaurantOffer
import kotlinx.android.synthetic.main.activity_tray.*

@SuppressLint("SetTextI18n")
fun TrayActivity.handlePromocode(apiResult: ApiResult<RestaurantOffer>) {
    when(apiResult) {
        is ApiResult.Success -> {
            list = apiResult.data?.data!!
            isPromo = list.size > 0
            if (isPromo) {
                btnCheckCode.text = "Check Available Promo Code"
            } else{
                btnCheckCode.text = "No Promo Code available"
            }
            for (item in list) {
                // An empty disount_code matches only offers whose code is also empty.
                if (item.coupon_code == disount_code) {
                    item.applied = true
                }
            }
        }
        is ApiResult.ApiError -> {}
        is ApiResult.Error -> apiResult.exception.printStackTrace()
    }
}
