/*
 * Carries one latitude/longitude pair as immutable doubles with value-based equality.
 */
package com.tellatec.allmvrdelivery.Models

data class LatLngEvent(val lat: Double, val lng: Double)
