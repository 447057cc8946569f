/*
 * Carries an integer is_allow flag, defaulting to 0, with response and status.
 */
package com.models

data class ChecKIPModel(
        val is_allow: Int = 0,
        val response: String = "",
        val status: Boolean = false
)
