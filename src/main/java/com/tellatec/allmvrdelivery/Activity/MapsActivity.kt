/*
 * Shows a map with the device's position and one target point taken from the intent, joins them
 * with a dashed line and fits the camera to both. onCreate reads the intent extras, shows a
 * progress dialog that cannot be cancelled, and asks for the map. onMapReady draws from the last
 * known location, or restarts periodic location updates when there is none. Every location result
 * calls getpathtolocation again, which writes both points' addresses into the two text views,
 * redraws markers and line, and dismisses the dialog. Updates are registered in onStart and
 * removed in onStop, so redrawing happens only while the screen is visible.
 */
package com.tellatec.allmvrdelivery.Activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tellatec.allmvrdelivery.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.SphericalUtil

import kotlinx.android.synthetic.main.activity_maps.*

import java.io.IOException
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {
    private var mMap: GoogleMap? = null
    private var lati: String? = null
    private var lng: String? = null

    private var firstMap: GoogleMap? = null
    private var progress: ProgressDialog? = null
    private var navigate_enable: String? = null
    private var type: String? = null
    private var amount: Double? = null
    /**
     * Target point parsed in onCreate from the lati and lng extras; it is drawn under the "Store
     * location" title even when type is customer, where the label reads Customer Address.
     */
    private var shop: LatLng? = null
    private var customer: LatLng? = null

    private val MY_LOCATION_REQUEST_CODE = 100
    private var m: Marker? = null
    /**
     * Set only by the last-known-location listener in onMapReady; it stays null when the provider
     * has no recent fix.
     */
    private var lastLocation: Location? = null
    var mFusedLocationClient: FusedLocationProviderClient? = null
    var mLocationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null
    private var geofencingClient: GeofencingClient? = null
    /**
     * Milliseconds: updates are requested about every 5000 ms and accepted no faster than every
     * 4000 ms.
     */
    private val UPDATE_INTERVAL = 5 * 1000
    private val FASTEST_INTERVAL = 4000
    internal var TAG = "MyService"
    /**
     * Latest device position, overwritten by the last-known-location listener and by every update
     * result.
     */
    var orig : LatLng? = null
    var mPositionMarker: Marker? = null
    private val EARTHRADIUS = 6366198.0
    private var trackingStatus: Boolean? = false
    /**
     * Set to true by the camera move listener registered in onMapReady.
     */
    private var cameraChange: Boolean? = false
    private var isNavigate: Boolean? = false
    private var zoom_center: Boolean? = false
    internal var jobScheduler: JobScheduler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // lati and lng arrive as strings and are parsed at the LatLng line below, so a missing or
        // non-numeric extra fails there during onCreate.
        lati = intent.getStringExtra("lati")
        lng = intent.getStringExtra("lng")
        type = intent.getStringExtra("type")
        amount = intent.getDoubleExtra("amount", 0.0)
        navigate_enable = intent.getStringExtra("navigate_enable")
        // Indian English currency format, used only for the amount text when it is shown.
        val format = NumberFormat.getCurrencyInstance(Locale("en","IN"))
        Log.d("Main", " "+navigate_enable)

        // The dialog is dismissed only at the end of getpathtolocation, so it blocks the screen
        // until the map is ready and a first position has arrived.
        progress = ProgressDialog(this@MapsActivity)
        progress!!.setTitle("Loading...")
        progress!!.setMessage("Please Wait!")
        progress!!.setCancelable(false)
        progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progress!!.show()

        // equals on a nullable String returns false for null, so a missing navigate_enable extra
        // hides both the navigate button and the amount.
        if (navigate_enable.equals("nav")) {
            navigate.visibility = View.VISIBLE
            // The amount is shown only when navigation is enabled and type is customer; type must
            // be present here or the !! throws.
            if (type!!.equals("customer")) {
                amount_map.visibility = View.VISIBLE
                amount_map.text = format.format(amount!!)
            }else{
                amount_map.visibility = View.GONE
            }
        }else{
            navigate.visibility = View.GONE
            amount_map.visibility = View.GONE
        }
        if (type!!.equals("customer")) {
            storeaddtext.text = " Customer Address"
        }else{
            storeaddtext.text = " Store Address"
        }
        Log.d("data", "${lati!!},${lng!!}")
        shop = LatLng(lati!!.toDouble(), lng!!.toDouble())
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        geofencingClient = LocationServices.getGeofencingClient(this)
        // getMapAsync calls onMapReady later on the main thread, after onCreate has set shop.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        locationcardone.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()

        // mLocationCallback is assigned by startLocationUpdates in onStart, which always runs
        // before onStop.
        mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
    }


    @SuppressLint("MissingPermission")
    override fun onStart() {
        super.onStart()
        // Location permission is assumed to be granted already; the annotation only silences the
        // lint check.
        startLocationUpdates()
    }

    override fun onMapReady(googleMap: GoogleMap) {

        this.mMap = googleMap
        firstMap = googleMap
        mMap!!.uiSettings.isCompassEnabled = true
        mMap!!.isBuildingsEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = true

        val navigate = findViewById<TextView>(R.id.navigate)
        // Opens turn-by-turn navigation to the target in the Google Maps app, restricted to that
        // package by setPackage.
        navigate.setOnClickListener {
            val gmmIntentUri: android.net.Uri = android.net.Uri.parse(
                "google.navigation:q=${shop!!.latitude},${shop!!.longitude}&mode=l"
            )
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
        // The last known location can be null when no fix is cached; then updates are started
        // again and the first result draws the map.
        mFusedLocationClient!!.lastLocation
            .addOnSuccessListener { location ->
                lastLocation = location
                if (lastLocation != null) {
                    orig = LatLng(lastLocation!!.latitude,lastLocation!!.longitude)

                    Log.i(TAG, "last location. Long: " +
                            lastLocation!!.longitude + " | Lat: " + lastLocation!!.latitude)
                    getpathtolocation(LatLng(lastLocation!!.latitude, lastLocation!!.longitude), shop!!,location)
                } else {
                    startLocationUpdates()
                }
            }

        findViewById<FloatingActionButton>(R.id.navigation).setOnClickListener {}

        mMap!!.setOnCameraMoveListener { cameraChange = true }



    }

    @SuppressLint("MissingPermission")
    fun getpathtolocation(origin: LatLng, shop: LatLng, location: Location) {

        val geocoder: Geocoder
        val addresses: List<Address>
        geocoder = Geocoder(this, Locale.getDefault())

        try {
            // A lookup with no address leaves its text empty. Only IOException is caught, and then
            // both address texts keep their previous values while drawing continues.
            addresses = geocoder.getFromLocation(
                origin.latitude,
                origin.longitude,
                1
            )
            val addresses1: List<Address> = geocoder.getFromLocation(shop.latitude, shop.longitude, 1)

            // Each lookup asks for at most one result, so firstOrNull gives null when the geocoder
            // finds nothing.
            val address11: String? = addresses1.firstOrNull()?.getAddressLine(0);
            val address: String? = addresses.firstOrNull()?.getAddressLine(0);
            val city = addresses.firstOrNull()?.locality
            val state = addresses.firstOrNull()?.adminArea
            val country = addresses.firstOrNull()?.countryName
            val pincode = addresses.firstOrNull()?.postalCode
            val knownName = addresses.firstOrNull()?.featureName // Only if available else return NULL
            from_address.text = address
            to_address.text = address11

        } catch (e: IOException) {
        }


        // Only the return belongs to this if; the indented lines below run whenever the map
        // exists, and an early return here leaves the progress dialog showing.
        if (mMap == null)

            return

            // Clearing first removes the previous fix's markers and line, so each update shows one
            // pair.
            mMap!!.clear()
            mMap!!.addMarker(MarkerOptions().position(LatLng(shop.latitude, shop.longitude)).title("Store location"))

            mMap!!.addMarker(MarkerOptions().position(LatLng(origin.latitude, origin.longitude)).title("Your location"))

        val markers = ArrayList<LatLng>()
        markers.add(origin)
        markers.add(shop)

        val builder = LatLngBounds.Builder()
        for (marker1 in markers) {
            builder.include(marker1)
        }

        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // For a screen 1080 px wide the padding is 1080 × 0.12 = 129.6, truncated to 129 px on
        // each side.
        val padding = (width * 0.12).toInt() // offset from edges of the map 12% of screen

        val bounds = builder.build()

        // The camera is refitted on every location result, so any pan or zoom by the user is
        // replaced at the next fix, roughly every 4 to 5 seconds.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))


            val PATTERN_DASH_LENGTH_PX = 30
            val PATTERN_GAP_LENGTH_PX = 20
            // The line alternates 30 px dashes with 20 px gaps.
            val PATTERN_POLYGON_BETA = Arrays.asList(Dash(PATTERN_DASH_LENGTH_PX.toFloat()), Gap(PATTERN_GAP_LENGTH_PX.toFloat()))

            val pline =
                PolylineOptions().add(origin).add(shop).width(5f).color(Color.BLACK).pattern(
                    PATTERN_POLYGON_BETA).geodesic(true);
            mMap!!.addPolyline(pline);

        progress!!.dismiss()
    }


    private fun startLocationUpdates() {
        // A callback still registered is removed before it is replaced, so onStop removes the only one.
        mLocationCallback?.let { mFusedLocationClient!!.removeLocationUpdates(it) }
        // High accuracy priority with the 5000 ms and 4000 ms intervals from the fields above.
        locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL.toLong())
            .setFastestInterval(FASTEST_INTERVAL.toLong())
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // The result's lastLocation is taken as non-null; the same fix is passed on to
                // getpathtolocation.
                orig = LatLng(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude)
                var telangana = LatLng(16.520281,80.780024)
                getpathtolocation(orig!!, shop!!,locationResult.lastLocation)

            }
        }
        // A null looper makes the callback run on the calling thread's looper, here the main
        // thread, so the view and map updates in getpathtolocation happen there.
        mFusedLocationClient!!.requestLocationUpdates(locationRequest, mLocationCallback, null)

    }


    /**
     * Slides the marker from its current position and rotation to the location's position and
     * bearing in a straight line over 100 ms, reposting itself about every 16 ms; for example at
     * 50 ms t is 0.5 and the marker sits halfway.
     */
    fun animateMarker(marker: Marker, location: Location) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val startPosition = marker.position
        val startRotation = marker.rotation
        val duration: Long = 100
        val interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                // minOf clamps t at 1, so the last frame lands exactly on the target and the t <
                // 1.0 check stops the reposting.
                val t = interpolator.getInterpolation(minOf(1f, elapsed.toFloat() / duration))
                val lng = t * location.longitude + (1 - t) * startPosition.longitude
                val lat = t * location.latitude + (1 - t) * startPosition.latitude
                val rotation = t * location.bearing + (1 - t) * startRotation
                marker.position = LatLng(lat, lng)
                marker.rotation = rotation
                if (t < 1.0) {
                    handler.postDelayed(this, 16)
                }
            }
        })
    }


    /**
     * Draws the vector drawable into an ARGB_8888 bitmap of its intrinsic size and wraps it for
     * use as a marker icon; it returns null when getDrawable returns null.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        var bitmapDescriptor: BitmapDescriptor? = null
        if (vectorDrawable != null) {
            vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
            val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.draw(canvas)
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        }
        return bitmapDescriptor
    }

    /**
     * Draws a dashed arc from p1 to p2 along a circle through both points; k sets the bend and
     * must not be zero, because both x and r divide by 2k.
     */
    private fun showCurvedPolyline(p1: LatLng, p2: LatLng, k: Double) {
        //Calculate distance and heading between two points
        val d = SphericalUtil.computeDistanceBetween(p1, p2)
        val h = SphericalUtil.computeHeading(p1, p2)

        //Midpoint position
        val p = SphericalUtil.computeOffset(p1, d * 0.5, h)

        //Apply some mathematics to calculate position of the circle center
        val x = (1 - k * k) * d * 0.5 / (2 * k)
        // These give x² + (d/2)² = r², so the circle passes through both points; with k = 1, x is
        // 0 and r is d/2 (a half circle), and with k = 0.5, x is 0.375d and r is 0.625d.
        val r = (1 + k * k) * d * 0.5 / (2 * k)

        // The center is x metres from the midpoint at 90 degrees left of the p1-to-p2 heading.
        val c = SphericalUtil.computeOffset(p, x, h - 90.0)

        //Polyline options
        val options = PolylineOptions()
        val PATTERN_DASH_LENGTH_PX = 30
        val PATTERN_GAP_LENGTH_PX = 20
        val PATTERN_POLYGON_BETA = java.util.Arrays.asList(Dash(PATTERN_DASH_LENGTH_PX.toFloat()), Gap(PATTERN_GAP_LENGTH_PX.toFloat()))

        //Calculate heading between circle center and two points
        val h1 = SphericalUtil.computeHeading(c, p1)
        val h2 = SphericalUtil.computeHeading(c, p2)

        //Calculate positions of points on circle border and add them to polyline options
        val numpoints = 100
        // The loop runs through h2, so the last added point is p2 itself.
        val step = (h2 - h1) / numpoints

        // i runs 0 to 100 inclusive, adding 101 points from heading h1 to h2 at radius r around c.
        for (i in 0..numpoints) {
            val pi = SphericalUtil.computeOffset(c, r, h1 + i * step)
            options.add(pi)
        }
        //Draw polyline
        mMap!!.addPolyline(options.width(5f).color(Color.BLACK).geodesic(false).pattern(PATTERN_POLYGON_BETA)
        )



    }
}
