/*
 * Shows the check layout in an activity built on a permission-handling base class, holding
 * nullable slots for a fused location client, callback and request.
 */
package com.galdavo

import android.os.Bundle
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.thebrownarrow.permissionhelper.ActivityManagePermission

class AvailabilityScreen : ActivityManagePermission() {

    /**
     * All three location fields start null and onCreate does not assign them.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null
    var locationCallback: LocationCallback? = null
    var locationRequest: LocationRequest? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check)
    }


}
