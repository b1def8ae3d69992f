/*
 * Reads the shop and delivery coordinates from the launching intent as decimal strings, then asks
 * the map fragment for its map. Once the map is ready, it places a marker on each point, joins the
 * two points with a black line and moves the camera so both are in view. onCreate sets both points
 * before it requests the map, and onMapReady reads them.
 */
package com.tellatec.allmvrdelivery.Activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.tellatec.allmvrdelivery.R

/**
 * Shows the shop and the delivery point of an order on the map, with the line between them.
 */
class DeliveryMapActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var shop: LatLng
    private lateinit var delivery: LatLng

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_map)
        shop = LatLng(intent.getStringExtra("shop_lati")!!.toDouble(), intent.getStringExtra("shop_lng")!!.toDouble())
        delivery = LatLng(intent.getStringExtra("del_lati")!!.toDouble(), intent.getStringExtra("del_lng")!!.toDouble())
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        map.addMarker(MarkerOptions().position(shop).title("Store location"))
        map.addMarker(MarkerOptions().position(delivery).title("Delivery location"))
        map.addPolyline(PolylineOptions().add(shop).add(delivery).width(5f).color(Color.BLACK))
        val bounds = LatLngBounds.Builder().include(shop).include(delivery).build()
        // The padding is 12% of the screen width, so both markers stay off the edge. For example,
        // a screen 1080 px wide gives (1080 * 0.12).toInt() = 129 px of padding.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (resources.displayMetrics.widthPixels * 0.12).toInt()))
    }
}
