package com.evlato

import com.google.gson.annotations.SerializedName

/**
 * A directions answer: status "OK" when a route was found; each route's legs with their duration
 * text, and the route's path as an encoded polyline.
 */
data class Directions(
    val status: String = "",
    val routes: List<Route> = emptyList()
) {
    data class Route(
        val legs: List<Leg> = emptyList(),
        @SerializedName("overview_polyline") val overviewPolyline: Polyline = Polyline()
    )

    data class Leg(val duration: TextValue = TextValue())

    data class TextValue(val text: String = "")

    data class Polyline(val points: String = "")
}
