/*
 * Shows one delivery order and lets the courier view the shop or customer on a map and pick the
 * order up. onCreate reads the order id from the launching intent, wires the toolbar, item list
 * and click handlers, and loads the order through a Retrofit Rx single whose result goes to
 * OrderDataObserver. The pick button starts disabled at half opacity and is turned on by ticking
 * the confirmation checkbox, or by a location fix while that checkbox is unticked and its layout
 * hidden. One shared lastClickTime throttles both map buttons and order loading to one action per
 * second, and onStart also schedules background job 1 for MyService when it is not already
 * pending.
 */
package com.tellatec.allmvrdelivery.Activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.tellatec.allmvrdelivery.ApiService.CallApiService
import com.tellatec.allmvrdelivery.ApiService.CallInterface
import com.tellatec.allmvrdelivery.ApiService.DistanceRetrofit
import com.tellatec.allmvrdelivery.ApiService.DistanceService
import com.tellatec.allmvrdelivery.ApiService.GetService
import com.tellatec.allmvrdelivery.ApiService.RetrofitApi
import com.tellatec.allmvrdelivery.Models.OrderItem
import com.tellatec.allmvrdelivery.Models.Orders
import com.tellatec.allmvrdelivery.Models.ShippingAddress
import com.tellatec.allmvrdelivery.Models.Shop
import com.tellatec.allmvrdelivery.Models.TokenModel
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.adapters.OrderItemsAdapter
import com.tellatec.allmvrdelivery.services.MyService
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail.*
import timber.log.Timber
import java.util.Objects

class OrderDetailActivity : AppCompatActivity() {
    /**
     * Replaced by a new dialog on each order load that passes the connection and throttle checks.
     */
    var progress: ProgressDialog? = null
    /**
     * Elapsed-realtime stamp shared by getOrderData and both map buttons, so a tap on either map
     * button also blocks an order load within the same second, and the reverse.
     */
    var lastClickTime: Long? = 0L
    var orderlist: List<OrderItem>? = null//list of order
    var orderitemAdapter: OrderItemsAdapter? = null//adapter to handle order recyclerview
    var disposable: CompositeDisposable? = null//useful to remove all the observables
    var apiCall: GetService? = null//use to inject api service interface
    var distanceService: DistanceService? = null//use to inject api service interface
    var callService: CallInterface? = null//use to inject api service interface
    var order: Orders? = null//order object
    var order_id: Long? = null//order id
    var orders_id: String? = null//order
    var shop: Shop? = null//shop who belong to the order
    var shippingAddress: ShippingAddress? = null
    /**
     * Taken from the system in onCreate and used by StartBackgroundTask; isJobServiceOn queries
     * the scheduler through its own context argument instead.
     */
    var jobScheduler: JobScheduler? = null
    var jobInfo: JobInfo? = null
    var deliveryStatus: String? = null
    /**
     * Set only when a fix arrives in getlocationData or startLocationUpdates; reading it earlier
     * throws because it is lateinit.
     */
    lateinit var latlang : LatLng
    var mFusedLocationClient : FusedLocationProviderClient?=null

    private var lastLocation : Location?= null
    var locationRequest : LocationRequest?=null
    /**
     * Stays null unless the last known location was null, so onDestroy only has something to
     * remove in that case.
     */
    var mLocationCallback : LocationCallback?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // getLongExtra yields a primitive, so a missing extra gives 0 rather than null and the
        // later order_id!! calls cannot fail.
        order_id = intent.getLongExtra("order_id", 0)//receiving order id from intent
        orders_id = intent.getStringExtra("orders_id")//receiving order id from intent
        setSupportActionBar(tool)
        val actionbar = supportActionBar!!
        actionbar.title = "Order Confirmation"
        actionbar.elevation = 4.0f
        actionbar.setDisplayShowHomeEnabled(true)
        Objects.requireNonNull<ActionBar>(supportActionBar).setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_left_arrow_white)
        actionbar.setDisplayUseLogoEnabled(true)
        items_recycler.setHasFixedSize(true)
        items_recycler.layoutManager = LinearLayoutManager(this)
        orderlist = ArrayList()
        // The pick button starts unusable; only the checkbox listener or a location fix turns it
        // on.
        pick_order.isEnabled = false
        pick_order.alpha = 0.5f

        // Location is first read 3000 ms after creation, not right away, unless the screen is gone.
        Handler().postDelayed(Runnable {
            if (!isDestroyed) getlocationData()
        }, 3000)

        jobScheduler =  getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        disposable = CompositeDisposable()
        // Three separate Retrofit clients are built, one each for order data, distance and calls.
        apiCall = RetrofitApi.getRetrofit()!!.create(GetService::class.java)
        distanceService = DistanceRetrofit.getRetrofit()!!.create(DistanceService::class.java)
        callService = CallApiService.getRetrofit()!!.create(CallInterface::class.java)
        val aviLoadingIndicatorView = findViewById<AVLoadingIndicatorView>(R.id.avi)
        aviLoadingIndicatorView.visibility = View.VISIBLE//setting the loading view at
        initRxErrorHandler()
        pick_order.startAnimation(
            AnimationUtils.loadAnimation(
                applicationContext,
                R.anim.bottom_to_top
            )
        )
        Log.d("Main",order_id.toString());
        // Loads the order once during creation; this also sets lastClickTime, which the onStart
        // call checks next.
        getOrderData(order_id!!)
        // Ticking enables the pick button at full opacity; unticking disables it again, even if a
        // location fix enabled it before.
        conform_check.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked){
                    pick_order.isEnabled = true

                    pick_order.alpha = 1f

                }else{
                    pick_order.isEnabled = false

                    pick_order.alpha = 0.5f
                }
            }
        })

        store_location.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(InternetConnection.checkConnection(this@OrderDetailActivity)){
                    // A tap within 1000 ms of the last throttled action is ignored; for example, a
                    // tap at 5400 ms after a load at 5000 ms gives 400 and returns.
                    if ((SystemClock.elapsedRealtime() - lastClickTime!!) < 1000) {
                        return
                    }
                    // An order not loaded yet, e.g. after an offline start, is loaded first.
                    if (shop == null) return getOrderData(order_id!!)
                    // The stamp is set only after the checks pass, so ignored taps do not extend
                    // the one-second window.
                    lastClickTime = SystemClock.elapsedRealtime()
                    val intent = Intent(this@OrderDetailActivity, MapsActivity::class.java)
                    // The coordinates are passed as strings, and "non_nav" opens the map without
                    // navigation.
                    Log.d("data",shop!!.latitude.toString()+","+shop!!.longitude.toString())
                    intent.putExtra("lati",  shop!!.latitude.toString())
                    intent.putExtra("lng",shop!!.longitude.toString())
                    intent.putExtra("type","shop")
                    intent.putExtra("navigate_enable","non_nav")
                    // The order total goes with the coordinates, so the map screen gets the amount
                    // along with the place.
                    intent.putExtra("amount",order!!.totalAmount)

                    startActivity(intent)
                }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()

                }

            }

        })
        // Same flow as the shop button, but with the shipping address coordinates and type
        // "customer".
        deliver_location.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
            if(InternetConnection.checkConnection(this@OrderDetailActivity)){
                if ((SystemClock.elapsedRealtime() - lastClickTime!!) < 1000) {
                    return
                }
                // An address still missing triggers a reload instead of opening the map, and that
                // reload passes through the same one-second throttle again.
                if (shippingAddress == null) return getOrderData(order_id!!)
                lastClickTime = SystemClock.elapsedRealtime()
                val intent = Intent(this@OrderDetailActivity, MapsActivity::class.java)
                Log.d("data",shippingAddress!!.latitude.toString()+","+shippingAddress!!.longitude.toString())
                intent.putExtra("lati",  shippingAddress!!.latitude.toString())
                intent.putExtra("lng",shippingAddress!!.longitude.toString())
                intent.putExtra("type","customer")
                intent.putExtra("navigate_enable","non_nav")
                intent.putExtra("amount",order!!.totalAmount)
                startActivity(intent)
            }else{
                    Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()

                }
            }

        })


        // Handling of the pick tap itself is passed to ActionClickListener, which gets this
        // activity.
        pick_order.setOnClickListener(ActionClickListener(this))


        // layoutone and layouttwo swap visibility on each tap, so exactly one of the pair shows
        // after either is tapped.
        layoutone.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                layouttwo.visibility = View.VISIBLE
                layoutone.visibility = View.GONE
            }
        })

        layouttwo.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                layouttwo.visibility = View.GONE
                layoutone.visibility = View.VISIBLE
            }
        })
    }
    /**
     * initializing the RxErrorHandler
     */
    private fun initRxErrorHandler() {
        //getting the error on app if and only an exception is not handled
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }
    /**
     * sending the notification of order status change to the seller app
     */
    fun notifySeller(t: TokenModel) {
        // The request runs on the io scheduler and the result is delivered on the main thread so
        // the Toast can be shown; a failure is only logged.
        apiCall!!.sendNotificationsToSeller( t).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        ).subscribe(object : SingleObserver<String> {
            override fun onSuccess(t: String) {
                Toast.makeText(applicationContext, "Notification sent to Seller", Toast.LENGTH_SHORT).show()
                Timber.d("onSuccess:  $t")
            }
            override fun onSubscribe(d: Disposable) {
                // The subscription joins the shared CompositeDisposable so it can be disposed
                // together with the others.
                disposable!!.add(d)
            }
            override fun onError(e: Throwable) {
                Timber.d("onError:While notifying the seller  " + e.message)

            }
        })
    }


    /**
     * get order details by order id
     */
    fun getOrderData(orderId: Long) {
        // Without a connection no request is sent and only a Snackbar is shown; lastClickTime is
        // not updated then.
        if (InternetConnection.checkConnection(this)){
            if ((SystemClock.elapsedRealtime() - lastClickTime!!) < 1000) {
                return
            }
            // Example: onCreate loads at 5000 ms and onStart runs at 5200 ms, so 200 < 1000 and
            // the onStart call returns without a second request.
            lastClickTime = SystemClock.elapsedRealtime()
            progress = ProgressDialog(this)
            progress!!.setTitle("Loading...")
            progress!!.setMessage("Please Wait!")
            progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // The dialog cannot be dismissed by the user and nothing in this method closes it; the
            // observer gets this activity along with the response.
            progress!!.setCancelable(false)
            progress!!.show()

            apiCall!!.getOrderDetails(orderId).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(
                    Schedulers.io()
                ).subscribe(OrderDataObserver(this))
        }else{
            Snackbar.make(findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }

    }

    override fun onStart() {
        super.onStart()

        // Runs on every return to the screen, so the order is fetched again, unless the one-second
        // throttle blocks the call.
        getOrderData(order_id!!)
        updateLocation()
    }

    /**
     * A location request still waiting for its first fix ends with the screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The callback exists only if startLocationUpdates ran, and it removes itself after its
        // first result, so this covers the case where the screen closes first.
        mLocationCallback?.let { mFusedLocationClient?.removeLocationUpdates(it) }
    }

    /**
     * Schedules the background location job if it is not already pending
     */
    private fun updateLocation() {
        // When job 1 is already pending nothing is done, because scheduling the same id again
        // would replace the job and restart its 10 second delay.
        if (isJobServiceOn(this)){
        } else{
            StartBackgroundTask()
        }
    }

    /**
     * calling the consumer
     */
    fun makeCall(to: String) {
        Log.d("Main ",to)
        // The call is enqueued through Retrofit, so it runs off the main thread and
        // MakeCallCallback gets the result; the caller side is the phone number from the stored
        // user profile.
        callService!!.connectToCall("YOUR_ACCOUNT_ID", Utils(this).userProfile.getPhoneNumber(),to,
            "01100000000" ).enqueue(MakeCallCallback())
    }

    /**
     * The toolbar home arrow closes this screen; other menu items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // handle arrow click here
        if (item.itemId == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            return true
        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * Checks pending jobs through the given context for id 1, the id StartBackgroundTask uses; the
     * result is false when no pending job has that id.
     */
    fun isJobServiceOn( context: Context ) : Boolean{
        val scheduler = context.getSystemService( Context.JOB_SCHEDULER_SERVICE ) as JobScheduler

        var hasBeenScheduled = false

        for ( jobInfo : JobInfo in scheduler.allPendingJobs ) {
            if ( jobInfo.id == 1) {
                hasBeenScheduled = true
                break
            }
        }

        return hasBeenScheduled
    }


    /**
     * Tries a fixed list of device settings screens for startup or battery management in order and
     * opens the first one the package manager can resolve.
     */
    fun autoLaunchVivo(context: Context) {
        val intents = arrayOf(
            Intent().setComponent(
                ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.huawei.systemmanager",
                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.startupapp.StartupAppListActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.oppo.safe",
                    "com.oppo.safe.permission.startup.StartupAppListActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.htc.pitroad",
                    "com.htc.pitroad.landingpage.activity.LandingPageActivity"
                )
            ),
            Intent().setComponent(
                ComponentName(
                    "com.asus.mobilemanager",
                    "com.asus.mobilemanager.MainActivity"
                )
            )
        )
        // Only activities that resolve with MATCH_DEFAULT_ONLY are started, and the loop stops at
        // the first success; if none resolves, nothing opens.
        for (intent in intents) {
            if (packageManager.resolveActivity(
                    intent!!,
                    PackageManager.MATCH_DEFAULT_ONLY
                ) != null
            ) {
                startActivity(intent)

                break
            }
        }
    }

    
    fun StartBackgroundTask(){
        // Job id 1 runs MyService no sooner than 10 * 1000 = 10000 ms after scheduling, needs any
        // network connection and does not need charging.
        jobInfo = JobInfo.Builder(1, ComponentName(applicationContext, MyService::class.java))
            .setMinimumLatency(10 * 1000)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setRequiresCharging(false).build()
        jobScheduler!!.schedule(jobInfo!!)
    }




    @SuppressLint("MissingPermission")
    fun getlocationData(){
        // The client is kept in a field so startLocationUpdates and onDestroy use the same
        // instance.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mFusedLocationClient!!.lastLocation
                .addOnSuccessListener(
                        object : OnSuccessListener<Location> {
                            override fun onSuccess(location: Location?) {
                                // Got last known location. In some rare situations this can be null.
                                lastLocation=location
                                // The last known location may be null, for example when no fix has
                                // been cached yet, and then a live request is started instead.
                                if (lastLocation != null) {
                                    latlang =
                                            LatLng(
                                                    lastLocation!!.latitude,
                                                    lastLocation!!.longitude
                                            )

                                    // A fix enables the pick button only while the checkbox is
                                    // unticked and its layout is gone, so a visible confirmation
                                    // layout still requires ticking.
                                    if (conform_check.isChecked == false && conform_check_layout.visibility == View.GONE) {
                                        pick_order.isEnabled = true
                                        pick_order.alpha = 1f
                                    }
                                    Timber.i("Current Location in initial stage:${latlang.latitude}  ${latlang.longitude}")
                                    Log.d("Mainlocation","last location")
                                }else{
                                    startLocationUpdates()

                                }
                                }
                        })
    }

    /**
     * Requests high accuracy fixes every 5000 ms, at most every 4000 ms, but the callback
     * unregisters itself after the first result, so it delivers one fix.
     */
    private fun startLocationUpdates() {
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest!!.interval = 5000
        locationRequest!!.fastestInterval = 4000
        mLocationCallback = object :LocationCallback(){
            override fun onLocationResult(locationResult: LocationResult) {
                Log.d("Mainlocation","update location")
                latlang =
                        LatLng(
                                locationResult.lastLocation!!.latitude,
                                locationResult.lastLocation!!.longitude
                        )
                // Uses the same enabling rule as the last known location path, so the pick button
                // behaves alike whichever path supplies the fix.
                if (!conform_check.isChecked() && conform_check_layout.visibility==View.GONE) {
                    pick_order.isEnabled = true
                    pick_order.alpha = 1f
                }
                Timber.i("Current Location in location request:${latlang.latitude}  ${latlang.longitude}")
                // Removing the callback right after the first result stops further updates, and no
                // more fixes arrive unless startLocationUpdates runs again.
                mFusedLocationClient!!.removeLocationUpdates(mLocationCallback)
            }

        }
        // With a null looper, the callbacks run on the looper of the calling thread, which is the
        // main thread here because this runs from a location success listener.
        mFusedLocationClient!!.requestLocationUpdates(locationRequest,mLocationCallback,null)
    }
}
