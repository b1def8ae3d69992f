/*
 * Declares one GET to the distance-matrix endpoint, returning a Single that emits the parsed
 * DistanceMatrix once it is subscribed.
 */
package com.tellatec.allmvrdelivery.ApiService

import com.tellatec.allmvrdelivery.Models.DistanceMatrix
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Road distance and travel time between two "lat,lng" points.
 */
interface DistanceService {
    /**
     * origins and destinations are each one "lat,lng" text, such as "16.508,80.646".
     */
    @GET("maps/api/distancematrix/json")
    fun getDistance(
        @Query("origins") origins: String,
        @Query("destinations") destinations: String,
        @Query("key") key: String
    ): Single<DistanceMatrix>
}
