/*
 * Carries the message, response text and status flag read from an error body, each defaulting when
 * its key is missing.
 */
package com.talteRex

import com.google.gson.annotations.SerializedName

data class APIError
    (@field:SerializedName("message") val message: String="",
     @field:SerializedName("response") val response: String="",
     @field:SerializedName("status") val status: Boolean=false)
