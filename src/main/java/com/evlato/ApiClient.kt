package com.evlato

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The directions service that the tracking map draws its route from. Its address is the setting
 * "galdavo.maps_url".
 */
object ApiClient {

    private val BASE_URL = System.getProperty("galdavo.maps_url", "https://maps.googleapis.com/")!!

    interface GoogleMethods {
        @GET("maps/api/directions/json")
        fun getDirections(
            @Query("origin") origin: String,
            @Query("destination") destination: String,
            @Query("key") key: String
        ): Call<Directions>
    }

    private val methods: GoogleMethods by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // Answers come on the main thread, which draws them on the map.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(GoogleMethods::class.java)
    }

    fun googleMethods(): GoogleMethods = methods
}
