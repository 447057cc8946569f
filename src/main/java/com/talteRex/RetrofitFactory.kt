/*
 * Lazily builds one shared ApiService for the order API. An OkHttpClient with 600-second connect,
 * read and write timeouts and body-level logging backs a Retrofit instance that uses Gson
 * conversion and a coroutine call adapter, and the service is created from that instance. The base
 * URL and the Basic credentials come from JVM system properties. getService and service return the
 * same instance.
 */
package com.talteRex

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    /** The setting "galdavo.api_url" points the app at another server. */
    private val BASE_URL = System.getProperty("galdavo.api_url", "https://www.food-orders.example/api/")!!

    /** The Basic Authorization header for the API: its account is in the settings "galdavo.api_user" and "galdavo.api_password", not in the app. */
    val credentials: String
        get() = Credentials.basic(System.getProperty("galdavo.api_user", ""), System.getProperty("galdavo.api_password", ""))


    private val loggingClient: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient()
        client.newBuilder().connectTimeout(600, TimeUnit.SECONDS)
            .readTimeout(600, TimeUnit.SECONDS).writeTimeout(600, TimeUnit.SECONDS)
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

    fun getService(userName: String = "", password: String = ""): ApiService = service

    val service: ApiService by lazy {
        client.create(ApiService::class.java)
    }
}
