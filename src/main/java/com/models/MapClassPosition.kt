package com.models

import com.google.android.gms.maps.model.LatLng

/**
 * Posted when a restaurant card of the map list is tapped: its position in the list and its place.
 */
data class MapClassPosition(val position: Int, val latlong: LatLng)
