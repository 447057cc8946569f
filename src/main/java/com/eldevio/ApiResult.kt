/*
 * Holds one Retrofit call outcome: the body, a parsed APIError, or a caught exception.
 */
package com.eldevio

import com.talteRex.APIError

/**
 * Retrofit error Handling
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T): ApiResult<T>()
    data class ApiError(val error: APIError): ApiResult<Nothing>()
    data class Error(val exception: Exception): ApiResult<Nothing>()

}
