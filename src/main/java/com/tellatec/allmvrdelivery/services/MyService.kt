/*
 * Runs as a scheduled job that reports the device location to the backend. Each start schedules
 * another run at least 10 seconds later on API 23 and later, then connects a GoogleApiClient to
 * the fused location provider. After connecting, the last known location is posted on EventBus as
 * a LatLngEvent and sent through GetService.updateLocation with the user profile ID. High-accuracy
 * updates are then requested about once a second, but those updates are only logged. startJobAgain
 * must run before the client connects, because it creates getService, which the upload needs.
 */
package com.tellatec.allmvrdelivery.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log

import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.LatLngEvent
import com.tellatec.allmvrdelivery.Utils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class MyService : JobService(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<Status> {
    private var getService: GetService? = null
    /**
     * The update interval in milliseconds (1000), passed to setInterval.
     */
    private val UPDATE_INTERVAL = 1 * 1000
    /**
     * Allows updates to arrive as often as every 900 ms when other location requests produce them
     * sooner than UPDATE_INTERVAL.
     */
    private val FASTEST_INTERVAL = 900
    /**
     * Built once per service instance and reused by later starts; only connect is repeated.
     */
    private var googleApiClient: GoogleApiClient? = null
    private var lastLocation: Location? = null
    private var locationRequest: LocationRequest? = null
    internal var jobScheduler: JobScheduler? = null
    internal var TAG = "MyService"


    override fun onLocationChanged(location: Location) {
        Log.d(TAG, "onLocationChanged [$location]")
        // Later fixes are only stored and logged; the backend receives only the fix read in
        // getLastKnownLocation when the client connects.
        lastLocation = location
        writeActualLocation(location)
    }


    private fun getLastKnownLocation() {
        // Returns null when the provider has no cached fix; in that case the else branch only
        // starts updates, and nothing is sent.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        if (lastLocation != null) {

            Log.i(TAG, "LasKnown location. Long: " + lastLocation!!.longitude.toString() + " | Lat: " + lastLocation!!.latitude.toString())

            EventBus.getDefault().post(LatLngEvent(lastLocation!!.latitude, lastLocation!!.longitude))
            writeLastLocation()
            startLocationUpdates()

            Log.d("Main", lastLocation!!.latitude.toString() + "  " + lastLocation!!.longitude.toString())
            var lat = lastLocation!!.latitude
            var lng = lastLocation!!.longitude


            // The request runs on the IO scheduler and the result arrives on the main thread,
            // where success and error are only logged.
            getService!!.updateLocation(lat, lng,Utils(applicationContext).userProfile.id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<String> {
                    override fun onSuccess(t: String) {
                        Log.d("Main", t)
                        Log.d("OTP==>", "Updating Coordinates:$t")
                    }

                    override fun onError(e: Throwable) {
                        Log.d("Main", e.message)
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                })

        } else {
            Log.w(TAG, "No location retrieved yet")
            startLocationUpdates()
        }
    }

    private fun writeActualLocation(location: Location) {
        Log.d(TAG, location.latitude.toString() + ", " + location.longitude)

    }

    private fun writeLastLocation() {
        writeActualLocation(lastLocation!!)
    }

    // Create Location Request
    private fun startLocationUpdates() {
        // A new request is built, and this service registered as listener again, each time the
        // client connects.
        locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL.toLong())
            .setFastestInterval(FASTEST_INTERVAL.toLong())

        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
    }

    /**
     * Returning false tells JobScheduler the work is already finished; the location work continues
     * through the client callbacks.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        startJobAgain()
        createGoogleApi()
        return false
    }

    private fun createGoogleApi() {
        // Calling connect on a client that is already connected or connecting does nothing.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        }
        googleApiClient!!.connect()
    }

    /**
     * When the app's task is removed, the next run is rescheduled and the client reconnected
     * before the default handling.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        startJobAgain()
        createGoogleApi()

        super.onTaskRemoved(rootIntent)
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false asks JobScheduler not to retry this stopped job.
        googleApiClient!!.disconnect()

        return false
    }

    private fun startJobAgain() {
        val retrofit = RetrofitApi.retrofit
        getService = retrofit!!.create(GetService::class.java)

        // Below API 23 no follow-up job is scheduled, so the chain of runs ends with this one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Log.d(TAG, "Job Started")
            val serviceName = ComponentName(applicationContext, MyService::class.java)
            jobScheduler = applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling again with job ID 1 replaces any pending job with that ID, so only one
            // follow-up is queued. It runs no sooner than 10000 ms later, on any network.
            val jobInfo = JobInfo.Builder(1, serviceName)
                .setMinimumLatency(10000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .build()

            jobScheduler!!.schedule(jobInfo)

        }
    }

    override fun onConnected(bundle: Bundle?) {

        // Every successful connection reads the last location, uploads it and re-registers for
        // updates.
        getLastKnownLocation()
    }

    override fun onConnectionSuspended(i: Int) {
        Log.d(TAG, "connection suspended")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "connection failed")
    }

    override fun onResult(status: Status) {

        Log.d(TAG, "result of google api client : $status")
    }


}
