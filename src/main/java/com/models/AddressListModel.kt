package com.models

import com.google.gson.annotations.SerializedName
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
        @SerializedName("other_name") val otherName: String? = null,
        @SerializedName("address_type") val addressType: String = "",
        val latitude: String = "",
        val longitude: String = "",
        @SerializedName("contact_number") val contactNumber: String = "",
        val landmark: String = "",
        val is_default: String = ""
    ) : Serializable {
        /** "2" marks the default address. */
        fun isDefault() = is_default
    }
}
