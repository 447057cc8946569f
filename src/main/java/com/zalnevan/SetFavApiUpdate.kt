/*
 * Applies a favourite-API result. On success, the type tag ("near", "featured", "top" or "non")
 * picks which fragment adapter gets upateFav at the given position, and any other tag changes
 * nothing. API errors show their message in an alert on the fragment's activity, which must be
 * attached; other errors are only printed.
 */
package com.zalnevan

import com.eldevio.ApiResult
import com.models.FavModel
import com.utils.AlertUtil

fun setFavApiUpdate( apiResult : ApiResult<FavModel>,type:String,fragment: HomeFragment,position: Int){
    when (apiResult) {
        is ApiResult.Success -> {
            if (type == "near"){
                fragment.nearByrestaurantAdapter.upateFav(position)
            }
            else if (type == "featured"){
                fragment.featuredrestaurantAdapter.upateFav(position)
            }
            else if (type == "top"){
                fragment.topRatedrestaurantAdapter.upateFav(position)
            }
            else if (type == "non"){
                fragment.nonPartnerrestaurantAdapter.upateFav(position)
            }
        }
        is ApiResult.ApiError -> {
            AlertUtil.showAlert(fragment.activity!!,apiResult.error.message)

        }
        is ApiResult.Error -> {
            apiResult.exception.printStackTrace()
        }
        else -> {

        }
    }
}
