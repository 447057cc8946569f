package com.models

/**
 * Answer of adding, editing or removing an address.
 */
data class AddressModel(
    val message: String = "",
    val response: String = "",
    val status: Boolean = false
)
