package com.utils

import android.content.Context
import android.location.LocationManager
import com.eldevio.removePreference

class Utils {

    /**
     * True when the GPS or the network location provider is on.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Clears every search filter: food and dietary types, price range, sort order and the searched text.
     */
    fun clearFilter(context: Context) {
        clearFilterWithoutSearched(context)
        removePreference(context, "searched")
    }

    /**
     * Clears the search filters but keeps the searched text.
     */
    fun clearFilterWithoutSearched(context: Context) {
        FoodTypPreference().clearSharedPreference(context)
        DiatryTypPreference().clearSharedPreference(context)
        for (key in listOf("min_value", "max_value", "sort_id", "sort_name")) {
            removePreference(context, key)
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy"; input that does not parse comes back as it is.
     */
    fun parseDateToddMMyyyy(time: String): String {
        return try {
            DateTimeUtil.DATE_FORMAT_DD_MM_YYYY.format(DateTimeUtil.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.parse(time)!!)
        } catch (e: Exception) {
            time
        }
    }
}
