/*
 * Wraps a referral code response; every field has a default.
 */
package com.models

data class ReferralCodeModel(
    val data: Data = Data(),
    val response: String = "",
    val status: Boolean = false
) {
    data class Data(
        val referral_code: String = ""
    )
}
