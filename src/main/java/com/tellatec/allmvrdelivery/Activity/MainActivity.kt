/*
 * The main screen for a delivery worker: it holds an availability switch, loads orders near the
 * device's location and offers an immediate in-app update. onCreate builds the Retrofit services,
 * asks the server for the worker's status by phone number, and copies the answer into the switch.
 * Toggling the switch posts the new status by user id; a true reply runs getlocationData, which
 * uses the cached location or starts one-shot updates, and then getOrderData shows either the
 * order list or a status message. The lastLocation field is shared state: both location paths
 * write it, and getOrderData reads it.
 */
package com.tellatec.allmvrdelivery.Activity

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.location.Location
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tellatec.allmvrdelivery.ApiService.CallApiService
import com.tellatec.allmvrdelivery.ApiService.CallInterface
import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.TimberManager
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.adapters.OrderHistoryAdapter
import com.tellatec.allmvrdelivery.receivers.MyReceiver
import com.tellatec.allmvrdelivery.services.ToneService
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import com.tellatec.allmvrdelivery.Models.PackedOrders

/**
 * Most fields are nullable and set lazily but are dereferenced with !!, so each must be assigned
 * before the code that uses it runs.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the update task's listener and showAlert can reach it.
     */
    lateinit var appUpdateManager: AppUpdateManager
    /**
     * Replaced by a new dialog on each getOrderData call; each response callback dismisses
     * whichever dialog the field holds when that callback runs.
     */
    var progress: ProgressDialog? = null

    /**
     * Used only by updateLoctaion for broadcast-based updates, apart from mFusedLocationClient.
     */
    var fusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Set by the first back press and cleared by a delayed task 2 seconds later.
     */
    var double_back_pressed = false

    /**
     * Stays an empty list; giving it to the adapter clears the rendered orders when the worker
     * goes unavailable.
     */
    var orderlist: List<PackedOrders>? = null

    /**
     * Created in getlocationData; startLocationUpdates dereferences it, so it can only run after
     * that.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Written by both startLocationUpdates and buildLocationRequest, so it holds whichever request
     * was built last.
     */
    var locationRequest:LocationRequest? = null

    var jobInfo: JobInfo? = null
    var jobScheduler: JobScheduler? = null

    /**
     * Null until displayLocationSettingsRequest builds it; onStart and onStop use safe calls, so
     * they do nothing while it is null.
     */
    var googleApiClient: GoogleApiClient? = null

    /**
     * Written by getlocationData and by the update callback; getOrderData reads this field for its
     * query.
     */
    private var lastLocation: Location? = null

    /**
     * Kept in a field so the callback can unregister itself after its first result.
     */
    var mLocationCallback: LocationCallback? = null


    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to tell the update result
     * apart.
     */
    private val MY_REQUEST_CODE:Int = 101

    /**
     * Shared by the three click listeners, so a tap on any of them blocks taps on all of them for
     * 1000 ms. Example: a profile tap at 5000 ms makes an order-history tap at 5600 ms give 600 <
     * 1000, so it is ignored.
     */
    private var lastClickTime:Long? = 0

    /**
     * Created in onCreate before any request; every later use dereferences it with !!.
     */
    var apiCall: GetService? = null

    var callService:CallInterface?= null


    /**
     * Order matters here: apiCall must exist before the status query is enqueued, and the switch
     * listener is attached before that query's reply can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        TimberManager()

       // Removes any notification posted under id 121 when the screen opens.
       val mNM =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNM.cancel(121)

        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar!!
        actionBar.setTitle("Tellatec Delevery")
        actionBar.elevation = 4.0f
        actionBar.setDisplayShowHomeEnabled(true)

        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.WHITE);



        // Set before any adapter is attached, so the first list can render.
        order_recylcer.layoutManager = LinearLayoutManager(this@MainActivity)


        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this@MainActivity)

        // Returns a task that checks for an update.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Create a listener to track request state updates.
        var listener =
            InstallStateUpdatedListener { state ->
            }

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(
            OnSuccessListener<AppUpdateInfo?> { appUpdateInfo ->
                if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo!!.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Ask the user to install the update.
                    showAlert(appUpdateInfo, listener)
                }
            })



        // getRetrofit returns a nullable value; !! throws at startup if it is null.
        apiCall = RetrofitApi.getRetrofit()!!.create<GetService>(GetService::class.java)
        callService = CallApiService.getRetrofit()!!.create<CallInterface>(CallInterface::class.java)
        // The empty list used to clear the order view.
        orderlist = ArrayList<PackedOrders>()

        val status:Call<Boolean>


        // When there is no connection, no status request is made; the switch keeps its layout
        // state and only a snackbar appears.
        if (InternetConnection.checkConnection(this)){
            // The status query is keyed by phone number, while the availability update below is
            // keyed by user id.
            status = apiCall!!.getDEWorkStatus(Utils(this).userProfile.phoneNumber)
            // Retrofit on Android delivers these callbacks on the main thread, so the views can be
            // touched directly.
            status.enqueue(object :Callback<Boolean>{
                override fun onFailure(call: Call<Boolean>, t: Throwable) {
                    Log.d("Mainlocation",t.message)
                }

                // A reply without a body, such as an error status, leaves the switch unchanged.
                override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                    Log.d("Mainlocation","hello "+response.body())
                    if (response.body()!=null){
                        // This response arrives after onCreate returns, so the listener set below
                        // is already attached. A value that differs from the switch's current
                        // state fires it and sends presentStatusupdate back to the server.
                        boy_available.isChecked = response.body()!!
                    }

                }

            })
        }else{
            Snackbar.make(findViewById(android.R.id.content),"Check Internet Connection",Snackbar.LENGTH_SHORT).show()
        }

        // Each of the three listeners uses the same 1000 ms debounce against the shared
        // lastClickTime.
        profile_layout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                    return
                } else {
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                }
            }

        })

        order_history.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                    return
                } else {
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(Intent(this@MainActivity, OrderhistoryActivity::class.java))
                }
            }

        })

        // Opens the same ProfileActivity as profile_layout.
        my_profile.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime!! < 1000) {
                    return
                } else {
                    lastClickTime = SystemClock.elapsedRealtime()
                    startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                }
            }

        })

        // Each toggle replaces this with a new call; the earlier calls still run and their replies
        // still update the views.
        var current:Call<Boolean>? = null

        boy_available?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Stops ToneService on every toggle, before the connectivity check, so the tone
                // stops even when offline.
                stopService(Intent(applicationContext, ToneService::class.java))
                // Offline, the switch keeps its new position, no request is sent, and only a
                // snackbar appears.
                if (InternetConnection.checkConnection(this@MainActivity)){
                    current = apiCall!!.presentStatusupdate(isChecked,Utils(this@MainActivity).userProfile.id)
                    current!!.enqueue(object :Callback<Boolean>{
                        override fun onFailure(call: Call<Boolean>, t: Throwable) {
                            Log.d("Mainlocation",t.message)
                        }

                        override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                            // True enables refresh and loads orders; false, or an error reply
                            // without a body, disables refresh and shows the location-off layout.
                            if (response.body() == true){
                                // The spinner stays on until getOrderData's response turns it off.
                                swiperefresh.setRefreshing(true);
                                swiperefresh.isEnabled=true

                                getlocationData()
                                locationoff_layout.visibility = View.GONE
                                neworderstext.visibility = View.VISIBLE
                            }else{
                                swiperefresh.setRefreshing(false);
                                swiperefresh.isEnabled=false

                                // Passing the empty orderlist clears any orders already shown.
                                order_recylcer.setAdapter(OrderHistoryAdapter(this@MainActivity, orderlist!!))
                                locationoff_layout.visibility = View.VISIBLE
                                neworderstext.visibility = View.GONE
                            }
                        }

                    })
                }else{
                    Snackbar.make(findViewById(android.R.id.content),"Check Internet Connection",Snackbar.LENGTH_SHORT).show()
                }
            }

        })


        swiperefresh.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        swiperefresh.canChildScrollUp()


        // The result is only logged; nothing else depends on it.
        if (isConnected()){
            Log.d("check:","Network Connected..")
        }else{

            Log.d("check:","Network Not Connected..")

        }

        // The load itself shows a modal ProgressDialog, so the swipe spinner is hidden at once.
        swiperefresh.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                getlocationData()
                swiperefresh.setRefreshing(false);
            }

        })



    }

    /**
     * Dismissing this cancelable dialog skips the update; Install checks the same AppUpdateInfo
     * again before starting the flow.
     */
    private fun showAlert(appUpdateInfo: AppUpdateInfo, listener: InstallStateUpdatedListener) {
        val builder = AlertDialog.Builder(this@MainActivity)

        // Set the alert dialog title
        builder.setTitle("New Update Available")

        // Display a message on alert dialog
        builder.setMessage("Dear User! Sorry for your inconvenience. Please update your app for better performance")

        builder.setCancelable(true)

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Install", DialogInterface.OnClickListener { dialog, which ->
            Toast.makeText(this@MainActivity, "Updating...", Toast.LENGTH_SHORT).show()
            // This checks the info object captured when the update check succeeded, not a fresh
            // query.
            if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo!!.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Registers the listener from onCreate before the flow starts, so it can see
                // install state changes.
                appUpdateManager.registerListener(listener)
                try {
                    // The result comes back to onActivityResult with MY_REQUEST_CODE.
                    appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, MY_REQUEST_CODE)
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                Toast.makeText(this@MainActivity, "Completed...", Toast.LENGTH_SHORT).show()
                appUpdateManager.unregisterListener(listener)
            }else{
                appUpdateManager.unregisterListener(listener)
            }
        })

        // Finally, make the alert dialog using builder
        val dialog: AlertDialog = builder.create()

        // Display the alert dialog on app interface
        dialog.show()
    }

    /**
     * Only the update request code is handled here; any other code, such as 111 from the settings
     * dialog, goes only to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(),"Update Failed", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Builds a new client on each call. The cached location can be null, for example when there is
     * no recent fix, and then one-shot updates are started. Only success is handled, so a failed
     * task does not reach getOrderData.
     */
    fun getlocationData() {

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this@MainActivity)

            mFusedLocationClient!!.lastLocation.addOnSuccessListener( object :
                com.google.android.gms.tasks.OnSuccessListener<Location?> {
                override fun onSuccess(location: Location?) {
                    // The value is stored even when null because getOrderData reads the field.
                    lastLocation  = location

                    if (lastLocation!=null){
                        Log.d("Mainlocation","last location")

                        getOrderData(lastLocation!!)
                    }else{
                        startLocationUpdates()

                    }

                }

            })


    }

    /**
     * Shows a modal spinner and queries orders for the stored location. When offline it shows only
     * a snackbar.
     */
    fun getOrderData(lastLocation:Location){
        val orders_call:Call<List<PackedOrders>>
        if (InternetConnection.checkConnection(this)){
            // The dialog is not cancelable; only the response callbacks below dismiss it.
            progress = ProgressDialog(this@MainActivity)
            progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progress!!.setTitle("Loading....")
            progress!!.setMessage("Please Wait!")
            progress!!.setCancelable(false)
            progress!!.show()

            // The query uses the stored location, not the parameter.
            if (this.lastLocation!=null){

                // Sends latitude, longitude and the stored user id.
                orders_call = apiCall!!.getAailableOrders(this.lastLocation!!.latitude, this.lastLocation!!.longitude,Utils(this@MainActivity).userProfile.id)
                orders_call!!.enqueue(object :Callback<List<PackedOrders>>{
                    override fun onFailure(call: Call<List<PackedOrders>>, t: Throwable) {
                        // On a network failure, the tone stops, the error text appears in a
                        // snackbar, and the spinner closes.
                        this@MainActivity.stopService(Intent(applicationContext, ToneService::class.java))

                        Log.d("Mainlocation",t.message)
                        Snackbar.make(findViewById(android.R.id.content),t.message.toString(), Snackbar.LENGTH_SHORT).show()
                        progress!!.dismiss()
                    }

                    override fun onResponse(call: Call<List<PackedOrders>>, response: Response<List<PackedOrders>>) {
                        // The spinner and the swipe indicator are cleared before the body is
                        // checked, so an empty reply also ends the loading state.
                        progress!!.dismiss()

                       swiperefresh.setRefreshing(false);

                        Log.d("Mainlocation",response.body().toString());
                        Log.d("Mainlocation",response.toString());

                        // A reply without a body leaves the order views as they were.
                        if (response.body()!=null){

                            stopService(Intent(applicationContext, ToneService::class.java))

                            var context= this@MainActivity

                            var builder = AlertDialog.Builder(context)
                            builder.setTitle("Alert")

                            builder.setPositiveButton(
                                "OK",
                                DialogInterface.OnClickListener { dialog, which ->
                                    Toast.makeText(
                                        applicationContext, android.R.string.yes,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                })
                            builder.setPositiveButton(
                                android.R.string.no,
                                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

                            // Non-null here because of the check above.
                            val body = response.body()!!

                            // Only the first element's message decides which view is shown, and
                            // the whole list goes to the adapter. An empty list shows no orders.
                            if (body.firstOrNull()?.message=="Available"||body.firstOrNull()?.message == "Selected"){

                                // Shows the list and hides the status panel.
                                orders_status.visibility = View.GONE
                                order_recylcer.visibility = View.VISIBLE
                                neworderstext.visibility = View.VISIBLE
                                order_recylcer.setAdapter(
                                    OrderHistoryAdapter(
                                        this@MainActivity,
                                        response.body()!!
                                    )
                                )

                            } else if (body.firstOrNull()?.message=="Above 3000"){
                                // Hides the list and puts the same limit text into both status
                                // text views.
                                order_recylcer.visibility = View.GONE
                                neworderstext.visibility = View.GONE
                                orders_status.visibility = View.VISIBLE
                                order_state.text = "You have reached limit of amount."
                                textView53.text = "You have reached limit of amount."
                            }else{
                                // Reached for any other message, including an empty list, where
                                // firstOrNull gives null.
                                order_recylcer.visibility = View.GONE
                                neworderstext.visibility = View.GONE
                                orders_status.visibility = View.VISIBLE
                                order_state.text = "No orders available current location"
                                textView53.text = "No orders available current location"
                            }

                        }
                    }

                })

            }else{
                Snackbar.make(findViewById(android.R.id.content),"Waitting for location",Snackbar.LENGTH_SHORT).show()

            }
        }else{
            Snackbar.make(findViewById(android.R.id.content),"Check Internet Connection",Snackbar.LENGTH_SHORT).show()


        }

    }

    /**
     * Requests high-accuracy updates every 5000 ms, at most every 4000 ms (1000 * 4). The first
     * result is stored, used to load orders and then unregistered, so this acts as a single fix.
     * It needs mFusedLocationClient from getlocationData.
     */
    @SuppressLint("RestrictedApi")
    private fun startLocationUpdates() {

        locationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(5000).setFastestInterval((1000 * 4).toLong())

        mLocationCallback = object : LocationCallback(){
            override fun onLocationResult(locationResult: LocationResult) {

                Log.d("Mainlocation","update location")
                // Stored before getOrderData runs, because that method reads the field and not its
                // argument.
                this@MainActivity.lastLocation = locationResult.lastLocation
                getOrderData(locationResult.lastLocation)
                mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!);

            }

        }
        // A null looper delivers results on the calling thread's looper; here that is the main
        // thread, because the caller is a task success listener.
        mFusedLocationClient!!.requestLocationUpdates(locationRequest!!, mLocationCallback!!, null)

    }

    /**
     * Checks whether device settings satisfy a high-accuracy request (10000 ms interval, 5000 ms
     * fastest). If they do not but can be fixed, the system dialog opens with request code 111,
     * and its result goes to onActivityResult.
     */
    private fun displayLocationSettingsRequest(context: Context) {
        googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API).build()


        val locationRequest = LocationRequest.create()

            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (10000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()


        val builder =
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        // Makes the system dialog appear without a "never" option.
        builder.setAlwaysShow(true)

        val result =
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
        result.setResultCallback(object :
            ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status: Status = result.getStatus()
                when (status.statusCode) {
                    LocationSettingsStatusCodes.SUCCESS -> {
                        // All location settings are satisfied. The client can initialize
                        // location requests here.
                        Log.i(
                            "check:",
                            "All location settings are satisfied."
                        )
                    }

                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->                         // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.

                        try {
                            // Show the dialog by calling startResolutionForResult().
                            Log.i(
                                "check:",
                                "Location settings are not satisfied. Show the user a dialog to upgrade location settings "
                            )
                            status.startResolutionForResult(this@MainActivity, 111)

                        } catch (e: IntentSender.SendIntentException) {
                            Log.i(
                                "check:",
                                "PendingIntent unable to execute request."
                            )
                        }

                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->                         // Location settings are inadequate, and cannot be fixed here. Dialog
                        // not created.
                        Log.i(
                            "check:",
                            "Location settings are inadequate, and cannot be fixed here. Dialog not created."
                        )
                }
            }
        })
    }
/**
 * activeNetworkInfo is null when there is no default network, and then this returns false.
 */
fun isConnected(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
        // connected to the internet
        return true
    }
    return false
}


    /**
     * Reloads orders each time the screen becomes visible while the switch is on, using the switch
     * state at that moment.
     */
    override fun onStart() {
        super.onStart()

        if (boy_available.isChecked){
            getlocationData()
        }

        // Connects only if displayLocationSettingsRequest has built the client; onStop disconnects
        // it.
        googleApiClient?.connect();
    }

    override fun onStop() {
        super.onStop()
        googleApiClient?.disconnect();
    }

    /**
     * Unlike startLocationUpdates, this delivers each update as a broadcast to MyReceiver through
     * a PendingIntent instead of a callback, and it replaces locationRequest with the request from
     * buildLocationRequest.
     */
    fun updateLoctaion(){
        Log.i("onReceive","update location")
        buildLocationRequest()
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationProviderClient!!.requestLocationUpdates(locationRequest!!, pendingIntent)


    }

    /**
     * Built on each access. Request code 0 and FLAG_UPDATE_CURRENT make repeated calls match the
     * same broadcast, with the existing PendingIntent updated instead of a second one created. The
     * action string comes from a new MyReceiver instance.
     */
    private val pendingIntent:PendingIntent get(){
        Log.i("onReceive","pending intent")

        val intent=Intent(this@MainActivity,MyReceiver::class.java)
        intent.action = MyReceiver().ACTION_PROCESS_UPDATE
        return PendingIntent.getBroadcast(this@MainActivity,0,intent,PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * 5000 ms interval, 3000 ms fastest, and no update until the device moves 10 m.
     */
    private fun buildLocationRequest() {
        Log.i("onReceive","build location")
        locationRequest = LocationRequest()
        locationRequest!!.apply {
            priority=LocationRequest.PRIORITY_HIGH_ACCURACY
            interval=5000
            fastestInterval = 3000
            smallestDisplacement=10f
        }
    }


    /**
     * Example: a press at 0 s shows the toast, and a second press at 1.5 s exits; a second press
     * at 2.5 s finds the flag already cleared and shows the toast again.
     */
    override fun onBackPressed() {
        if (double_back_pressed) {
            super.onBackPressed()
        } else {
            double_back_pressed = true
            Toast.makeText(
                applicationContext, "Please click BACK again to exit",
                Toast.LENGTH_SHORT
            ).show()
            // Handler() binds to the current thread's looper, here the main thread, so the flag is
            // reset on the same thread that reads it.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    double_back_pressed = false
                }
            }, 2 * 1000)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.mainmenu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.getItemId()) {
            // Opens the same ProfileActivity as the profile buttons; all other items go to the
            // default handling.
            R.id.action_settings -> {

                    startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
