/*
 * Handles a ViewAllResModel result for an offer. The fragment's dialog is dismissed before any
 * branch runs. On success with a non-empty list, the first entry's id is posted on the default
 * EventBus as a RestaurantClickEvent with "RestaurantInfo", a new Offer and "1". Errors are only
 * printed.
 */
package com.zalnevan

import com.eldevio.ApiResult
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.models.ViewAllResModel

import org.greenrobot.eventbus.EventBus

fun offerRestaurantUpdate( apiResult : ApiResult<ViewAllResModel>,fragment: HomeFragment) {
    fragment.dialog.dismiss()
    when (apiResult) {
        is ApiResult.Success -> {
            val list = apiResult.data?.data
            if (!list.isNullOrEmpty()) {
                EventBus.getDefault().post(RestaurantClickEvent(
                    list[0].id,"RestaurantInfo",
                    HomeModel.Offer(),"1"))

            }
        }
        is ApiResult.ApiError -> {
        }
        is ApiResult.Error -> {
            apiResult.exception.printStackTrace()
        }
        else -> {

        }
    }
}
