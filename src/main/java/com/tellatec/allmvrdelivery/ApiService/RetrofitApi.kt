package com.tellatec.allmvrdelivery.ApiService

import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds a Retrofit for the base URL held by a system property, with Gson bodies and RxJava2
 * calls. Each base URL is read once, when its Retrofit is first used.
 */
private fun buildRetrofit(property: String, defaultUrl: String): Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty(property, defaultUrl))
    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()

/**
 * The delivery server (GetService), at the "api.url" setting; this machine by default.
 */
object RetrofitApi {
    @get:JvmName("retrofit")
    val retrofit: Retrofit? by lazy { buildRetrofit("api.url", "http://localhost:8080/") }

    fun getRetrofit(): Retrofit? = retrofit
}

/**
 * The distance-matrix service (DistanceService), at the "distance.url" setting.
 */
object DistanceRetrofit {
    private val instance by lazy { buildRetrofit("distance.url", "https://maps.googleapis.com/") }

    fun getRetrofit(): Retrofit? = instance
}

/**
 * The telephony connect service (CallInterface), at the "call.url" setting.
 */
object CallApiService {
    private val instance by lazy { buildRetrofit("call.url", "https://api.exotel.com/") }

    fun getRetrofit(): Retrofit? = instance
}
