/*
 * Turns a failed response's error body into an APIError through the response-body converter on
 * RetrofitFactory.client.
 */
package com.talteRex

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Response

object ErrorUtils {
    fun parseError(response: Response<*>): APIError {
        val converter: Converter<ResponseBody, APIError> = RetrofitFactory.client
            .responseBodyConverter<APIError>(APIError::class.java, arrayOfNulls<Annotation>(0))
        val error: APIError
        error = try {
            // A read failure returns a default APIError; a missing body or null result throws
            // instead.
            converter.convert(response.errorBody()!!)!!
        } catch (e: IOException) {
            return APIError()
        }
        return error
    }
}
