/*
 * Builds a separate Retrofit setup for the IP-lookup host in the same way as RetrofitFactory, but
 * with 100-second timeouts. A lazily created OkHttpClient with body-level logging backs a Retrofit
 * instance with Gson and coroutine adapters, and that instance creates the ApiService. The base
 * URL comes from a system property with a built-in default and is fixed once the object is first
 * initialized.
 */
package com.talteRex

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactoryIp {

    /** The setting "galdavo.ip_url" points the lookup at another server. */
    private val BASE_URL = System.getProperty("galdavo.ip_url", "http://www.ip-api.com/")!!


    private val loggingClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient()
        client.newBuilder().connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS)
            .addInterceptor(logging).build()

    }

    val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(loggingClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    fun getService(userName: String, password: String) {

    }

    /**
     * Uses the same ApiService interface as RetrofitFactory, but relative paths resolve against
     * this object's base URL, and calls use its shorter timeouts.
     */
    val service: ApiService by lazy {
        client.create(ApiService::class.java)
    }
}
