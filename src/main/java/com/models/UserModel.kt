package com.models

/**
 * The user that registering, logging in, verifying an OTP or editing the profile returns.
 */
data class UserModel(
    val data: Data = Data(),
    val message: String? = null,
    val status: Boolean = false,
    val otp: String = ""
) {
    data class Data(
        val id: String? = null,
        val userId: String? = null,
        val first_name: String? = null,
        val last_name: String? = null,
        val fullname: String? = null,
        val email: String? = null,
        val phoneNumber: String? = null,
        val age: String? = null,
        val gender: String? = null,
        val profile_photo: String? = null,
        val code: String? = null,
        val phone_verified: String? = null
    )
}
