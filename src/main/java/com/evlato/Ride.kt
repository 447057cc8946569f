/*
 * Holds one ride's data as mutable fields: the current position, the end position, rider and
 * driver ids, two integer status codes, a start value and a key. Fields can be set one at a time
 * through setters that return the same object, so calls can be chained, or six at once through
 * updateRide.
 */
package com.evlato

class Ride {
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()
    var riderId = ""
    var driverId = ""
    var driverStatus = 0
    var riderStatus = 0
    var rideStart = 0
    var endLat: Double = 0.toDouble()
    var endLng: Double = 0.toDouble()
    var key = ""
    fun setDriverId(driverId: String): Ride {
        this.driverId = driverId
        return this
    }

    fun setDriverStatus(driverStatus: Int): Ride {
        this.driverStatus = driverStatus
        return this
    }

    fun setRiderStatus(riderStatus: Int): Ride {
        this.riderStatus = riderStatus
        return this
    }

    fun setLat(lat: Double): Ride {
        this.lat = lat
        return this
    }

    fun setLng(lng: Double): Ride {
        this.lng = lng
        return this
    }

    fun setRiderId(riderId: String): Ride {
        this.riderId = riderId
        return this
    }


    /**
     * Overwrites position, ids and both statuses in place; endLat, endLng, rideStart and key keep
     * whatever they held before.
     */
    fun updateRide(
        lat: Double,
        lng: Double,
        riderId: String,
        driverId: String,
        driverStatus: Int,
        riderStatus: Int
    ) {
        this.lat = lat
        this.lng = lng
        this.riderId = riderId
        this.driverId = driverId
        this.driverStatus = driverStatus
        this.riderStatus = riderStatus

    }
}
