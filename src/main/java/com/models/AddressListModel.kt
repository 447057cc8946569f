package com.models

import java.io.Serializable

/**
 * The user's saved addresses. A Data is passed between screens as a Serializable extra.
 */
data class AddressListModel(
    val data: ArrayList<Data> = ArrayList(),
    val message: String = "",
    val status: Boolean = false
) {
    data class Data(
        val id: String = "",
        val address: String = "",
        val location: String = "",
        val flat_no: String = "",
        val otherName: String? = null,
        val addressType: String = "",
        val latitude: String = "",
        val longitude: String = "",
        val contactNumber: String = "",
        val landmark: String = "",
        val is_default: String = ""
    ) : Serializable {
        /** "2" marks the default address. */
        fun isDefault() = is_default
    }
}
