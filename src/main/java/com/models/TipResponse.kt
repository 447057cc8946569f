/*
 * Carries status, response and message text, plus minimum and maximum tip amounts as strings.
 */
package com.models

data class TipResponse(
    val `data`: Data = Data(),
    val response: String = "",
    val message: String = "",
    val status: Boolean = false
){
    data class Data(
        val min_tip: String = "",
        val max_tip: String = ""
    )
}
