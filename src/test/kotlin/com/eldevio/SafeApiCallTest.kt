/*
 * Checks the three results safeApiCall gives for a deferred response: a successful body comes back
 * as Success, an error status with a JSON body as ApiError carrying that body's message, and a
 * deferred that fails as Error holding the exception.
 */
package com.eldevio

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SafeApiCallTest {
    /**
     * Reading the lazy server starts the stub server and sets its settings as system properties
     * before the test body runs.
     */
    init {
        // The error body is read with the app's Retrofit, which takes its address once.
        com.galdavo.AppDriver.server
    }

    @Test
    fun successErrorBodyAndFailureEachGiveTheirResult() = runBlocking {
        // The deferred is already complete, so awaiting it returns at once.
        val ok = safeApiCall(CompletableDeferred(Response.success("body")))
        assertEquals(ApiResult.Success("body"), ok)

        val body = """{"message":"Invalid password","status":false}""".toResponseBody("application/json".toMediaType())
        val refused = safeApiCall(CompletableDeferred(Response.error<String>(401, body)))
        assertEquals("Invalid password", (refused as ApiResult.ApiError).error.message)

        // completeExceptionally makes awaiting throw, so the IOException must come back inside
        // Error rather than escape the call.
        val failed = safeApiCall(CompletableDeferred<Response<String>>().apply { completeExceptionally(IOException("down")) })
        assertTrue((failed as ApiResult.Error).exception is IOException)
    }
}
