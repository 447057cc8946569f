package com.evlato

/**
 * The live positions of an order being delivered, as the realtime database keeps them under
 * order_track/<order id>. The no-argument constructor lets the database build it.
 */
class Order {
    var restaurantLat: Double = 0.0
    var restaurantLng: Double = 0.0
    var userLat: Double = 0.0
    var userLng: Double = 0.0
    var driverLat: Double = 0.0
    var driverLng: Double = 0.0
}
