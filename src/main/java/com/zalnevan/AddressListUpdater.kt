/*
 * Turns an address-list response into the home header by picking the saved address nearest the
 * coordinates stored in preferences. Each address becomes a Location whose provider string holds
 * the address id. The nearest id within range is then looked up again in the list, and that
 * entry's fields overwrite the stored coordinates and address, so later calls measure from it.
 * When nothing is in range, the header shows a change-location prompt; an empty list or an
 * ApiError also shows the prompt and passes control to fragment.getHomeDetail.
 */
package com.zalnevan

import android.location.Location
import android.view.View
import android.widget.TextView

import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import com.eldevio.lifecycleActivity
import com.galdavo.R
import com.models.AddressListModel

/**
 * Applies the address list result to the fragment's location header. Finds the saved address
 * closest to the user's stored coordinates (within 500 m), persists its values into preferences,
 * and shows it in the header.
 */
internal fun updateAddressList(fragment: HomeFragment, result: ApiResult<AddressListModel>, view: View) {
    // The dialog is dismissed before branching, so it closes for success, ApiError and Error
    // alike.
    fragment.dialog.dismiss()
    when (result) {
        is ApiResult.Success -> {
            // Null response data or a null list is treated as empty and takes the prompt branch.
            val list = result.data?.data ?: arrayListOf()
            if (list.isNotEmpty()) {
                // The address id is kept as the provider name so a match can be traced back to its address.
                val allLocations = ArrayList<Location>()
                for (address in list) {
                    val location = Location(address.id)
                    location.latitude = address.latitude.toDouble()
                    location.longitude = address.longitude.toDouble()
                    allLocations.add(location)
                }

                // 1.0 marks that no address has matched yet.
                var minDistance = 1.0
                // Stays empty unless some address lies within 500 m, and that emptiness selects
                // the fallback branch below.
                var finalName = ""
                // If no latitude is stored, this Location keeps its default coordinates and
                // distances are measured from there.
                val currentLocation = Location("")
                if (fragment.lifecycleActivity?.let { getPreferenceString(it, "latitude") }?.isNotEmpty()!!) {
                    currentLocation.latitude = getPreferenceString(fragment.lifecycleActivity!!, "latitude")?.toDouble()!!
                    currentLocation.longitude = getPreferenceString(fragment.lifecycleActivity!!, "longitude")?.toDouble()!!
                }

                for (loc in allLocations) {
                    // distanceTo gives metres as a Float, widened here to compare with the Double
                    // bounds.
                    val distance = currentLocation.distanceTo(loc).toDouble()
                    if (distance < 500.0) {
                        // The first in-range address is always taken; later ones replace it only
                        // when strictly closer, so on a tie the earlier one wins. Example:
                        // distances 800, 320, 120 skip 800, take 320, then switch to 120.
                        if (minDistance == 1.0) {
                            minDistance = distance
                            finalName = loc.provider
                        } else if (distance < minDistance) {
                            minDistance = distance
                            finalName = loc.provider
                        }
                    }
                }

                if (finalName.isNotEmpty()) {
                    // Placeholder that is replaced by the list entry whose id matches; if several
                    // entries share the id, the last one wins.
                    var namePlace = AddressListModel.Data()
                    for (loc in list) {
                        if (loc.id == finalName) {
                            namePlace = loc
                            setPreference(fragment.lifecycleActivity!!, "latitude", namePlace.latitude)
                            setPreference(fragment.lifecycleActivity!!, "longitude", namePlace.longitude)
                            setPreference(fragment.lifecycleActivity!!, "address", namePlace.address)
                            setPreference(fragment.lifecycleActivity!!, "address_type", namePlace.addressType)
                            // When otherName is null the previously stored address_type_other is
                            // left as it was.
                            if (namePlace.otherName != null) {
                                setPreference(fragment.lifecycleActivity!!, "address_type_other", namePlace.otherName!!)
                            }
                        }
                    }
                    // addressType "1" maps to Home, "2" to Office, and any other value to Other.
                    val type = when (namePlace.addressType) {
                        "1" -> "Home"
                        "2" -> "Office"
                        else -> "Other"
                    }

                    if (type == "Other") {
                        // For Other the title shows the entry's own name instead of a fixed label.
                        view.findViewById<TextView>(R.id.txtLocation).text = namePlace.otherName
                        view.findViewById<TextView>(R.id.txt_address1).text = namePlace.address
                    } else {
                        view.findViewById<TextView>(R.id.txtLocation).text = type
                        view.findViewById<TextView>(R.id.txt_address1).text = namePlace.address
                    }
                } else {
                    // No address in range: the detail line shows the prompt and the title keeps
                    // the previously stored address.
                    view.findViewById<TextView>(R.id.txt_address1).text = fragment.getString(R.string.tap_to_change_location)
                    view.findViewById<TextView>(R.id.txtLocation).text =
                        getPreferenceString(fragment.lifecycleActivity!!, "address")
                }
            } else {
                // The second argument to getHomeDetail is passed as null here and in the ApiError
                // branch.
                view.findViewById<TextView>(R.id.txt_address1).text = fragment.getString(R.string.tap_to_change_location)
                fragment.getHomeDetail(view, null)
            }
        }

        is ApiResult.ApiError -> {
            view.findViewById<TextView>(R.id.txt_address1).text = fragment.getString(R.string.tap_to_change_location)
            fragment.getHomeDetail(view, null)
        }

        is ApiResult.Error -> {
            // Only printed; the header text is left unchanged.
            result.exception.printStackTrace()
        }
    }
}
