/*
 * Carries a status flag, response text and a list of slot strings.
 */
package com.models

import java.util.ArrayList

data class TimeSlotModel(
    val `data`: Data = Data(),
    val response: String = "",
    val status: Boolean = false
){
    data class Data(
        val slot: ArrayList<String> = arrayListOf()
    )
}
