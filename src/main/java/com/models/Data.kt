/*
 * Bundles a list of Dish records and a list of Restaurant records into one immutable value.
 */
package com.models

data class Data(
    val Dish: List<Dish>,
    val Restaurant: List<Restaurant>
)
